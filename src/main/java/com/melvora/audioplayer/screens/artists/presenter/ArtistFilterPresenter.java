/*
 * Presents a fixed song list handed in at construction, filtered by a title query and ordered by a
 * sort mode. onState copies the songs into pending. onMessage and setMode change the query or the
 * mode and rerun filter and sort on that pending copy. Each path ends by pushing a new ItemState
 * to the callback if one is set, and items ends up holding the filtered, sorted list that the
 * callback receives.
 */
package com.melvora.audioplayer.screens.artists.presenter;

import android.content.Context;

import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtistFilterPresenter extends ItemLoader {

    private Context context;

    private ArrayList<Song> songs = new ArrayList<Song>();

    private String query = "";

    private int sortMode = SORT_NONE;

    public ArtistFilterPresenter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Rebuilds items from pending and returns that same list, so the caller's assignment to items
     * keeps the reference. Matching is a case-insensitive substring test on the title: the query
     * "LOVE" keeps "Lovely Day". An empty query keeps everything in pending order.
     */
    private ArrayList<Song> filterByQuery(String query) {
        items.clear();
        if (query.length() == 0){
            items.addAll(pending);
            return items;
        }

        for (Song song : (ArrayList<Song>) pending) {
            if (song.title.toLowerCase().contains(query.toLowerCase())) {
                items.add(song);
            }
        }

        return items;
    }

    /**
     * SORT_BY_DATE puts the newest dateAdded first, SORT_BY_NAME sorts titles ascending and SORT_BY_DURATION
     * puts the longest duration first. Any other mode compares equal, and the stable sort keeps
     * the filtered order.
     */
    private void sortSongs(final int sortMode) {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song song1, Song song2) {
                return compareSongs(song1, song2);
            }

            public int compareSongs(Song song1, Song song2) {
                if (sortMode == SORT_BY_DATE) {
                    // Later dateAdded sorts first. With dateAdded 200 for song2 and 100 for song1
                    // the result is 100, which places song2 ahead.
                    return (int) (song2.dateAdded - song1.dateAdded);
                } else if (sortMode == SORT_BY_NAME) {
                    return song1.title.compareTo(song2.title);
                } else if (sortMode == SORT_BY_DURATION) {
                    return song2.duration - song1.duration;
                }
                return 0;
            }
        });
    }

    private void applyFilterAndSort() {
        items = filterByQuery(query);
        sortSongs(sortMode);

        ItemState state = new ItemState();
        state.setItems(items);
        state.setLoading(false);
        state.setPosition(0);

        if (callback != null) {
            callback.onState(state);
        }
    }

    @Override
    public void setMode(int sortMode) {
        this.sortMode = sortMode;
        applyFilterAndSort();
    }

    /**
     * The incoming state is not read. pending is cleared and refilled from the constructor's list,
     * so repeated loads don't accumulate entries.
     */
    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();
        ItemState resultState = new ItemState();

        pending.addAll(songs);
        items = filterByQuery(query);
        sortSongs(sortMode);

        resultState.setItems(items);
        resultState.setLoading(false);
        resultState.setPosition(0);

        if (callback != null) {
            callback.onState(resultState);
        }
    }

    @Override
    public void onMessage(String query) {
        this.query = query;
        applyFilterAndSort();
    }
}
