/*
 * Runs one query against two remote searches at once, one for tracks and one for playlists, and
 * turns each reply into a section of a single list. onMessage stores the query, and refreshAll
 * calls search, which empties the shared pending and items lists inherited from ItemLoader and
 * then starts both fetches, each on its own CachedHttpClient. Each callback turns its page into
 * SearchItem objects and appends a SearchSection to pending when the page is not empty. It then
 * hands the same listItems state, which wraps pending, to the registered callback. A failed fetch
 * returns without sending anything, so the other section can still appear on its own.
 */
package com.melvora.audioplayer.screens.search.presenter;

import android.content.Context;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.libs.playlist.CachedHttpClient;
import com.melvora.audioplayer.libs.playlist.SearchParser;
import com.melvora.audioplayer.libs.playlist.SearchRequestFactory;
import com.melvora.audioplayer.libs.playlist.SearchRequestSource;
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.melvora.audioplayer.screens.search.model.SearchItem;
import com.melvora.audioplayer.screens.search.model.SearchSection;

import java.util.ArrayList;
import java.util.Iterator;

// ============================================================
// COMBINED SEARCH PRESENTER
// ============================================================

public class CombinedSearchPresenter extends ItemLoader {

    // ============================================================
    // FIELDS
    // ============================================================

    private Context context;
    /**
     * Holds the last text given to onMessage; search passes it unchanged to both searchSongs and
     * searchPlaylists.
     */
    private String query = "";
    /**
     * Overwritten by searchSongs and then by searchPlaylists with the keyword each was given, and
     * read right away to build that method's request.
     */
    private String searchText = "";
    private int sortOrder = SORT_BY_NAME;
    /**
     * One state object is reused for every reply, and both callbacks give it the same pending
     * list, so the receiver sees every section gathered so far.
     */
    ItemState listItems = new ItemState();
    /**
     * Separate clients let the song and playlist requests run at the same time. Each callback
     * appends its own section to pending, so the section order follows the order in which the
     * responses arrive.
     */
    public CachedHttpClient songLoader;
    public CachedHttpClient playlistLoader;
    /**
     * Holds the last track page read; the callback treats a null value as the first reply of a new
     * search.
     */
    public SearchParser.TrackPage songResults;
    /**
     * Holds the last playlist page read; searchPlaylists sets it to null before each request.
     */
    public SearchParser.PlaylistPage playlistResults;

    // ============================================================
    // CONSTRUCTOR
    // ============================================================

    public CombinedSearchPresenter(Context context) {
        super();
        this.context = context;
        this.songLoader = new CachedHttpClient(this.context);
        this.playlistLoader = new CachedHttpClient(this.context);
    }

    // ============================================================
    // SEARCH LOGIC
    // ============================================================

    private void refreshAll() {
        search();
    }

    /**
     * Only stores the mode; the current results are not refetched or reordered here.
     */
    @Override
    public void setMode(int mode) {
        sortOrder = mode;
    }

    /**
     * Every message starts a fresh network search for both songs and playlists.
     */
    @Override
    public void onMessage(String msg) {
        query = msg;
        refreshAll();
    }

    public void searchSongs(String searchKeyWord) {
        this.searchText = searchKeyWord;
        // Clearing the previous page makes each call request the first page of the new keyword,
        // at once even while an earlier song request runs; the client cancels that one.
        this.songResults = null;
        // songResults was set to null just above, so this guard never returns and hasResults is
        // false, which builds the request with a null page URL.
        if (this.songResults != null && this.songResults.nextPageUrl == null) return;
        boolean hasResults = this.songResults != null;
        this.songLoader.fetch(
                new SearchRequestSource(this.searchText, hasResults ? this.songResults.nextPageUrl : null),
                new SearchParser(CombinedSearchPresenter.this.context, 0), 1000.0f,
                new CachedHttpClient.FetchCallback<SearchParser.TrackPage>() {
                    @Override
                    public void onResult(CachedHttpClient cache, Exception e, SearchParser.TrackPage r) {
                        // A reply whose exception message equals "Canceled", ignoring case, is
                        // dropped, and so is any other error, so a failed fetch leaves pending as
                        // it was and sends no state.
                        if (e != null && "Canceled".equalsIgnoreCase(e.getLocalizedMessage())) return;
                        if (e != null) {
                            return;
                        }
                        // The first reply after searchSongs finds songResults null and clears
                        // items once, while pending is kept, so a playlist section that arrived
                        // earlier stays in place.
                        if (CombinedSearchPresenter.this.songResults == null)
                            CombinedSearchPresenter.this.items.clear();
                        CombinedSearchPresenter.this.songResults = r;
                        ArrayList<SearchItem> arrayList = new ArrayList();
                        Iterator<OnlineTrack> it = r.tracks.iterator();
                        while (it.hasNext()) {
                            OnlineTrack track = it.next();
                            arrayList.add(new SearchItem(track.getKey(), track, 0));
                        }
                        // An empty track page adds no section, but the state is still sent, so the
                        // list can end up with only playlists or with nothing.
                        if (arrayList.size() > 0) {
                            // The 0 here matches the 0 given to SearchParser and to each
                            // SearchItem, marking the track section; the playlist path uses 1
                            // throughout.
                            SearchSection section = new SearchSection(0, R.layout.layout_section_item, arrayList);
                            CombinedSearchPresenter.this.pending.add(section);
                        }
                        // setItems receives pending itself, not a copy made here, so the state
                        // lists the sections from both callbacks in the order they were added.
                        CombinedSearchPresenter.this.listItems.setItems(CombinedSearchPresenter.this.pending);
                        CombinedSearchPresenter.this.listItems.setLoading(false);
                        CombinedSearchPresenter.this.listItems.setPosition(0);
                        // Without a callback the section still stays in pending and appears with
                        // the next state that is sent.
                        if (CombinedSearchPresenter.this.callback != null) {
                            CombinedSearchPresenter.this.callback.onState(CombinedSearchPresenter.this.listItems);
                        }
                    }
                });
    }

    /**
     * Any exception raised while a fetch is being started is swallowed; if the song fetch throws,
     * the playlist fetch is never started.
     */
    public void search() {
        try {
            pending.clear();
            items.clear();
            searchSongs(query);
            searchPlaylists(query);
        } catch (Exception e) {
        }
    }

    public void searchPlaylists(String query) {
        this.searchText = query;
        // As in searchSongs, clearing the page makes the guard below pass and sends a null page
        // URL.
        this.playlistResults = null;
        if (this.playlistResults != null && this.playlistResults.nextPageUrl == null) return;
        boolean hasResults = this.playlistResults != null;
        this.playlistLoader.fetch(
                new SearchRequestFactory(this.searchText, hasResults ? this.playlistResults.nextPageUrl : null),
                new SearchParser(this.context, 1), 1000.0f,
                new CachedHttpClient.FetchCallback<SearchParser.PlaylistPage>() {
                    @Override
                    public void onResult(CachedHttpClient cl, Exception e, SearchParser.PlaylistPage r) {
                        if (e != null && "Canceled".equalsIgnoreCase(e.getLocalizedMessage())) return;
                        if (e != null) {
                            return;
                        }
                        // Unlike the song callback, this one never clears items, even on the first
                        // reply.
                        ArrayList<SearchItem> arrayList = new ArrayList();
                        CombinedSearchPresenter.this.playlistResults = r;
                        Iterator<OnlinePlaylist> it = r.playlists.iterator();
                        while (it.hasNext()) {
                            OnlinePlaylist playlist = it.next();
                            arrayList.add(new SearchItem(playlist.getKey(), playlist, 1));
                        }
                        if (arrayList.size() > 0) {
                            // Section type 1 marks playlists and matches the type given to each
                            // SearchItem above.
                            SearchSection section = new SearchSection(1, R.layout.layout_section_item, arrayList);
                            CombinedSearchPresenter.this.pending.add(section);
                        }
                        CombinedSearchPresenter.this.listItems.setItems(CombinedSearchPresenter.this.pending);
                        CombinedSearchPresenter.this.listItems.setLoading(false);
                        CombinedSearchPresenter.this.listItems.setPosition(0);
                        if (CombinedSearchPresenter.this.callback != null) {
                            CombinedSearchPresenter.this.callback.onState(CombinedSearchPresenter.this.listItems);
                        }
                    }
                });
    }
}
