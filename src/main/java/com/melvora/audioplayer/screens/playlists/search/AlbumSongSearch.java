package com.melvora.audioplayer.screens.playlists.search;

import android.content.Context;

import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.library.PlaylistMemberQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Songs from getPlaylistSongs for album.id, searchable by title. The album is fixed at
 * construction.
 */
public class AlbumSongSearch extends ItemLoader<Song> {

    private Context context;
    private Album album;
    private String query = "";
    private int sortMode = SORT_NONE;

    public AlbumSongSearch(Context context, Album album) {
        this.context = context;
        this.album = album;
    }

    /**
     * Clears and refills items from pending, so earlier sorting is lost. An empty query keeps
     * every song; otherwise it keeps titles containing the query, ignoring case.
     */
    private ArrayList<Song> filterByQuery(String query) {
        items.clear();
        if (query.length() == 0) {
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

    private void sortBy(final int mode) {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song o1, Song o2) {
                // SORT_BY_DATE: newest dateAdded first. SORT_BY_NAME: title ascending. SORT_BY_DURATION:
                // longest first. Any other mode compares equal, so the stable sort keeps the
                // pending order.
                if (mode == SORT_BY_DATE)
                    return (int) (o2.dateAdded - o1.dateAdded);
                else if (mode == SORT_BY_NAME)
                    return o1.title.compareTo(o2.title);
                else if (mode == SORT_BY_DURATION)
                    return o2.duration - o1.duration;
                return 0;
            }
        });
    }

    private void publish() {
        // Sorting has to follow filtering, which resets the order.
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

    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();

        // The callback receives this unfiltered list, while items holds the filtered, sorted view.
        ArrayList<Song> result = new ArrayList<Song>(PlaylistMemberQueries.getPlaylistSongs(context, album.id));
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

    /**
     * Follows a drag the adapter made in items, where it swapped the shown rows from and to: in
     * the full list the song now at to takes the place of the one now at from. Returns both
     * full-list positions {from, to}, which are the playlist's positions.
     */
    public int[] moveItem(int from, int to) {
        int fullFrom = -1, fullTo = -1;
        // Matched by instance, as a playlist may hold the same song twice.
        for (int i = 0; i < pending.size(); i++) {
            if (pending.get(i) == items.get(to)) fullFrom = i;
            if (pending.get(i) == items.get(from)) fullTo = i;
        }
        pending.add(fullTo, pending.remove(fullFrom));
        return new int[]{fullFrom, fullTo};
    }

    @Override
    public void onMessage(String message) {
        // A null message would fail in filterByQuery.
        query = message;
        publish();
    }
}
