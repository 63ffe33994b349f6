/*
 * Loads every artist from the library whenever a state is requested and copies them into the
 * inherited pending and items lists. It then reports them through the callback as a finished
 * result at position 0.
 */
package com.melvora.audioplayer.screens.artists.presenter;

import android.content.Context;

import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;

import java.util.ArrayList;

public class AllArtistsPresenter extends ItemLoader {

    private Context context;

    public AllArtistsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();
        ArrayList<Playlist> artists = ArtistQueries.getAllArtists(context);
        ItemState resultState = new ItemState();

        pending.addAll(artists);
        items.addAll(pending);

        resultState.setItems(artists);
        resultState.setLoading(false);
        resultState.setPosition(0);

        // Without a callback the lists are still refreshed; only the notification is skipped.
        if (callback != null) {
            callback.onState(resultState);
        }
    }
}
