/*
 * Snapshots the playback controller's queue as a list of songs and replaces the inherited pending
 * and items lists with it. It then reports one finished state at position 0 to the callback, if
 * one is set; the incoming state is not read.
 */
package com.melvora.audioplayer.screens.player.loader;

import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;

import java.util.ArrayList;

public class QueueLoader extends ItemLoader {

    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();

        ArrayList<Song> dataList = new ArrayList<>();
        for (PlaybackItem mediaItem : PlaybackController.getInstance().getQueue()) {
            // Every queued item's user data must be a Song, or the cast throws ClassCastException.
            dataList.add((Song) mediaItem.getUserData());
        }

        ItemState itemState = new ItemState();

        pending.addAll(dataList);
        items.addAll(dataList);

        itemState.setItems(dataList);
        itemState.setLoading(false);
        itemState.setPosition(0);

        if (callback != null) {
            callback.onState(itemState);
        }
    }

}
