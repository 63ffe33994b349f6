/*
 * Loads playlists as Album objects through PlaylistQueries and serves a searchable, sortable view
 * of them. onState reloads the full list into pending, onMessage changes the name query and
 * setMode changes the sort order. The latter two go through publish, which rebuilds items from
 * pending by filtering and then sorting, and hands the result to callback. Unlike the song
 * searches here, the sort starts as SORT_BY_DATE.
 */
package com.melvora.audioplayer.screens.playlists.search;

import android.content.Context;

import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.model.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumSearch extends ItemLoader<Album> {

    private Context context;
    /**
     * Empty means no filter; it is kept across reloads, so onState applies it again.
     */
    private String query = "";
    private int sortMode = SORT_BY_DATE;

    public AlbumSearch(Context context) {
        this.context = context;
    }

    /**
     * Refills items in place from pending, keeping albums whose lower-cased name contains the
     * lower-cased query, e.g. "rock" matches "Soft Rock Hits". It returns items itself, so the
     * callers' assignment keeps the same list.
     */
    private ArrayList<Album> filterByQuery(String query) {
        items.clear();
        if (query.length() == 0) {
            items.addAll(pending);
        } else {
            for (Album item : this.pending) {
                String name = item.name.toLowerCase();
                if (name.contains(query.toLowerCase())) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Date order subtracts o1 from o2, so for dateAdded 100 and 200 the album with 200 comes
     * first.
     */
    private void sortBy(final int mode) {
        Collections.sort(items, new Comparator<Album>() {
            @Override
            public int compare(Album o1, Album o2) {
                // There is no duration order here: SORT_BY_DURATION and unknown modes compare equal and
                // keep the pending order.
                if (mode == SORT_BY_DATE)
                    return (int) (o2.dateAdded - o1.dateAdded);
                else if (mode == SORT_BY_NAME)
                    return o1.name.compareTo(o2.name);
                return 0;
            }
        });
    }

    private void publish() {
        items = filterByQuery(query);
        sortBy(sortMode);

        ItemState state = new ItemState<Album>();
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

    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();

        // The incoming state is not read; each call fetches the playlists again and copies them
        // into a new list.
        ArrayList<Album> result = new ArrayList<Album>(PlaylistQueries.getPlaylists(context, false));
        ItemState<Album> lState = new ItemState<Album>();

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
        this.query = message;
        publish();
    }

    @Override
    public String getQuery() {
        return query;
    }
}
