/*
 * Loads top tracks through SongLoader.loadTopTracks and keeps a title search over them. Loaded
 * songs sit in pending, and publish derives items from them by filtering with the current query
 * and then sorting with the current mode. It passes the result to callback in a fresh ItemState.
 * onState reloads, onMessage sets the query and setMode sets the order, and the latter two
 * republish at once.
 */
package com.melvora.audioplayer.screens.playlists.search;

import android.content.Context;

import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SongSearch extends ItemLoader<Song> {

    private Context context;
    private String query = "";
    private int sortMode = SORT_NONE;

    public SongSearch(Context context)
    {
        this.context = context;
    }

    /**
     * An empty query copies all of pending into items; otherwise a song stays when its lower-cased
     * title contains the lower-cased query.
     */
    private ArrayList<Song> filterByQuery(String query)
    {
        items.clear();
        if (query.length() == 0)
        {
            items.addAll(pending);
        } else {
            for (Song item : this.pending) {
                String name = item.title.toLowerCase();
                if (name.contains(query.toLowerCase())) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Duration order subtracts o1 from o2: for durations 180 and 240, comparing (180, 240) gives
     * 60, which is positive, so the 240 song is placed first.
     */
    private void sortBy(final int mode)
    {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song o1, Song o2) {
                // SORT_BY_DATE puts the newest dateAdded first, SORT_BY_NAME sorts titles ascending and
                // SORT_BY_DURATION puts the longest first. Other modes keep the current order because the
                // sort is stable.
                if (mode == SORT_BY_DATE)
                    return (int)(o2.dateAdded - o1.dateAdded);
                else if (mode == SORT_BY_NAME)
                    return o1.title.compareTo(o2.title);
                else if (mode == SORT_BY_DURATION)
                    return o2.duration - o1.duration;
                return 0;
            }
        });
    }

    private void publish()
    {
        items = filterByQuery(query);
        sortBy(sortMode);

        ItemState state = new ItemState<Song>();
        state.setItems(items);
        state.setLoading(false);
        state.setPosition(0);

        if (callback != null)
            callback.onState(state);
    }

    @Override
    public void setMode(int mode) {
        this.sortMode = mode;
        publish();
    }

    /**
     * Clearing both lists first means a reload never mixes old and new songs; the query and sort
     * mode survive and are applied to the new list.
     */
    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();

        ArrayList<Song> result = new ArrayList<Song>(SongLoader.loadTopTracks(context));
        ItemState<Song> lState = new ItemState<Song>();

        pending.addAll(result);
        items = filterByQuery(query);
        sortBy(sortMode);

        lState.setItems(result);
        lState.setLoading(false);
        lState.setPosition(0);

        if (callback != null)
            callback.onState(lState);
    }

    @Override
    public void onMessage(String message) {
        query = message;
        publish();
    }
}
