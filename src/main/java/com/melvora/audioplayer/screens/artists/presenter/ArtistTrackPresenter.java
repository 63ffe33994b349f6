/*
 * Loads the tracks of one artist, looked up by its id and name, and lets the caller narrow them by
 * title and reorder them. onState re-queries the library into pending. onMessage sets the query
 * and setMode sets the sort mode, and both refilter and resort only the songs already in pending,
 * without a new query. Each path delivers the result to the callback, when one is set, as a
 * finished state at position 0.
 */
package com.melvora.audioplayer.screens.artists.presenter;

import android.content.Context;

import com.melvora.audioplayer.library.ArtistSongQueries;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtistTrackPresenter extends ItemLoader {

    private Context context;

    private Playlist artist;

    private String query = "";

    private int sortMode = SORT_NONE;

    public ArtistTrackPresenter(Context context, Playlist artist) {
        this.context = context;
        this.artist = artist;
    }

    /**
     * items is cleared, refilled from pending and returned as the same list. Matching lowercases
     * both title and query, so "rock" keeps "Rock Me". An empty query copies pending unchanged.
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
     * SORT_BY_DATE orders by newest dateAdded, SORT_BY_NAME by title ascending and SORT_BY_DURATION by longest
     * duration. Other modes leave the filtered order unchanged because the sort is stable.
     */
    private void sortTracks(final int sortMode) {
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song song1, Song song2) {
                return compareSongs(song1, song2);
            }

            public int compareSongs(Song song1, Song song2) {
                if (sortMode == SORT_BY_DATE) {
                    return (int) (song2.dateAdded - song1.dateAdded);
                } else if (sortMode == SORT_BY_NAME) {
                    return song1.title.compareTo(song2.title);
                } else if (sortMode == SORT_BY_DURATION) {
                    // Longer duration comes first. Durations 300 for song2 and 200 for song1 give
                    // 100, so song2 sorts ahead.
                    return song2.duration - song1.duration;
                }
                return 0;
            }
        });
    }

    private void applyFilterAndSort() {
        items = filterByQuery(query);
        sortTracks(sortMode);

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

    @Override
    public void onState(ItemState state) {
        pending.clear();
        items.clear();
        // The state passed in is ignored; each call re-reads the artist's songs from the library.
        ArrayList<Song> songs = new ArrayList<Song>(ArtistSongQueries.getSongsByArtist(context, artist.id, artist.name));
        ItemState resultState = new ItemState();

        pending.addAll(songs);
        // Filter and sort are reapplied after every reload, so a query or mode set earlier
        // survives a library change.
        items = filterByQuery(query);
        sortTracks(sortMode);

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
