/*
 * Reloads every song from SongLoader into pending whenever a state event arrives. It then rebuilds
 * items by filtering titles with searchQuery and sorting by sortMode. onMessage changes the query
 * and setMode changes the order; both rebuild items from the songs already in pending without
 * reloading.
 */
package com.melvora.audioplayer.screens.tracks.presenter;

import android.content.Context;

import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Presenter that keeps the loaded songs in pending and their filtered, sorted form in items, and
 * sends each result to callback as an ItemState.
 */
public class TrackSortPresenter extends ItemLoader<Song> {

    private Context context;
    /**
     * An empty query means no filtering.
     */
    private String searchQuery = "";
    private int sortMode = SORT_BY_NAME;

    public TrackSortPresenter(Context context) {
        this.context = context;
    }

    private ArrayList<Song> filterTracks(String inputText) {
        // Clears and refills items in place and returns that same list, so assigning the result
        // back to items keeps the same object. The match ignores case because both sides are
        // lower-cased.
        items.clear();
        if (inputText.length() == 0)
            items.addAll(pending);
        else {
            for (Song item : pending) {
                if (item.title.toLowerCase().contains(inputText.toLowerCase()))
                    items.add(item);
            }
        }
        return items;
    }

    private void sortTracks(final int mode) {
        // Date puts the newest first: dateAdded 100 and 200 give 200 - 100 = 100, which is
        // positive, so 200 sorts ahead. Name is ascending by String.compareTo, which is
        // case-sensitive. Duration puts the longest first. Any other mode compares equal, and
        // because Collections.sort is stable the order stays as filtered.
        Collections.sort(items, new Comparator<Song>() {
            @Override
            public int compare(Song song1, Song song2) {
                if (mode == ItemLoader.SORT_BY_DATE)
                    return (int)(song2.dateAdded - song1.dateAdded);
                else if (mode == ItemLoader.SORT_BY_NAME)
                    return song1.title.compareTo(song2.title);
                else if (mode == ItemLoader.SORT_BY_DURATION)
                    return song2.duration - song1.duration;
                return 0;
            }
        });
    }

    private void applyState() {
        items = filterTracks(searchQuery);
        sortTracks(sortMode);
        ItemState<Song> state = new ItemState<>();
        state.setItems(items);
        state.setLoading(false);
        state.setPosition(0);
        // With no callback set, the result is built but not delivered.
        if (callback != null)  {
            callback.onState(state);
        }
    }

    @Override
    public void setMode(int mode) {
        sortMode = mode;
        applyState();
    }

    /**
     * Does not use the incoming state. It reloads songs from SongLoader, and the emitted state
     * carries items, the filtered, sorted result.
     */
    @Override
    public void onState(ItemState<Song> state) {
        // Both lists are emptied before loading, so songs no longer found by SongLoader drop out.
        pending.clear();
        items.clear();
        ArrayList<Song> tracks = SongLoader.loadSongs(context);

        ItemState<Song> loadState = new ItemState<>();
        pending.addAll(tracks);
        items = filterTracks(searchQuery);
        sortTracks(sortMode);
        loadState.setItems(items);
        loadState.setLoading(false);
        loadState.setPosition(0);
        if (callback != null)  {
            callback.onState(loadState);
        }
    }

    @Override
    public void onMessage(String message) {
        searchQuery = message;
        applyState();
    }
}
