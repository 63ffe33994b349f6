/*
 * Loads tracks into the ItemLoader pending list either from a remote text search or from a web
 * playlist page, and filters that list locally by title. search clears all state and, based on a
 * flag, starts one of the two fetches; each callback appends the tracks of its page to pending and
 * sends listItems to the callback. onMessage makes no network call: it rebuilds items from pending
 * by a case-insensitive title match and sends a new ItemState. Paging is driven by the last page
 * stored in result or playlistPage, and both paths share one CachedHttpClient.
 */
package com.melvora.audioplayer.screens.search.presenter;

import android.content.Context;

import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.libs.playlist.CachedHttpClient;
import com.melvora.audioplayer.libs.playlist.PlaylistRequestSource;
import com.melvora.audioplayer.libs.playlist.SearchParser;
import com.melvora.audioplayer.libs.playlist.SearchRequestSource;
import com.melvora.audioplayer.libs.playlist.WebPlaylistParser;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;

import java.util.ArrayList;

public class SongSearchPresenter extends ItemLoader {

    private Context context;
    /**
     * The search terms last given to loadRemoteResults; the request is built from this field, not
     * from the argument.
     */
    private String query = "";
    /**
     * Written by both search and onMessage, so typing filter text replaces the stored search term.
     */
    private String searchText = "";
    private int sortOrder = SORT_BY_NAME;
    /**
     * Reused by both fetch callbacks and always wraps the unfiltered pending list; applyFilter
     * builds a new ItemState instead.
     */
    ItemState listItems = new ItemState();
    public CachedHttpClient loader;
    /**
     * The last track page read; null means the next loadRemoteResults call asks for the first
     * page.
     */
    public SearchParser.TrackPage result;
    /**
     * The last playlist page read; null means the next loadPlaylistTracks call asks for the first
     * page.
     */
    public WebPlaylistParser.ParseResult playlistPage;

    public SongSearchPresenter(Context context) {
        super();
        this.context = context;
        this.loader = new CachedHttpClient(this.context);
    }

    private void applyFilter(String query) {
        // filterLocal refills items and returns that same list, so this assignment leaves items as
        // the same list object.
        items = filterLocal(query);
        ItemState state = new ItemState();
        state.setItems(items);
        state.setLoading(false);
        state.setPosition(0);
        if (callback != null) {
            callback.onState(state);
        }
    }

    private ArrayList<OnlineTrack> filterLocal(String query) {
        items.clear();
        // The query must not be null; an empty string copies every pending track into items.
        if (query.length() == 0) {
            items.addAll(pending);
        } else {
            // The cast assumes pending holds only OnlineTrack, which both fetch paths here add. A
            // query "Rock" keeps the title "Soft rock hits", since both sides are lowercased
            // before contains.
            for (OnlineTrack item : (ArrayList<OnlineTrack>) pending) {
                if (item.getTitle().toLowerCase().contains(query.toLowerCase()))
                    items.add(item);
            }
        }
        return items;
    }

    @Override
    public void onMessage(String text) {
        searchText = text;
        applyFilter(searchText);
    }

    /**
     * Both lists and the pages read are cleared first so results for a new query never mix with
     * the old ones. Any exception while starting a fetch is swallowed, and the lists stay empty.
     */
    public void search(String query, boolean isOnlinePlaylist) {
        try {
            searchText = query;
            pending.clear();
            items.clear();
            // Clearing both pages makes whichever fetch runs next start at the first page.
            result = null;
            playlistPage = null;
            // A true isOnlinePlaylist takes the PlaylistRequestSource path; false takes the
            // SearchRequestSource path.
            if (isOnlinePlaylist) {
                loadPlaylistTracks(searchText);
            } else {
                loadRemoteResults(searchText);
            }
        } catch (Exception e) {
        }
    }

    public void loadRemoteResults(String searchTerms) {
        this.query = searchTerms;
        // Only one fetch runs per loader. A call that pages on while it is busy is dropped, though
        // query has already been updated; a new search's first page is requested at once, and the
        // client cancels the running request.
        if (this.loader.isBusy() && this.result != null) return;
        // Once a page comes back without a nextPageUrl, each later call returns without fetching
        // until search clears result.
        if (this.result != null && this.result.nextPageUrl == null) return;
        // When true, the stored nextPageUrl asks for the following page; when false, a null page
        // URL asks for the first.
        boolean hasResults = this.result != null;
        this.loader.fetch(
                new SearchRequestSource(this.query, hasResults ? this.result.nextPageUrl : null),
                new SearchParser(this.context, 0), 1000.0f,
                new CachedHttpClient.FetchCallback<SearchParser.TrackPage>() {
                    @Override
                    public void onResult(CachedHttpClient cl, Exception e, SearchParser.TrackPage r) {
                        // Any error, whether the message is "Canceled" or not, ends the callback
                        // without changing state or notifying.
                        if (e != null && "Canceled".equalsIgnoreCase(e.getLocalizedMessage())) return;
                        if (e != null) {
                            return;
                        }
                        // Only the first page of a new search clears items, dropping the filtered
                        // view of the previous query; later pages keep it.
                        if (SongSearchPresenter.this.result == null) {
                            SongSearchPresenter.this.items.clear();
                        }
                        SongSearchPresenter.this.result = r;
                        // Tracks are appended, so each further page makes pending grow.
                        for (OnlineTrack item : r.tracks) {
                            SongSearchPresenter.this.pending.add(item);
                        }
                        // The state receives the unfiltered pending list, so fetched pages ignore
                        // the current filter text until onMessage runs again.
                        SongSearchPresenter.this.listItems.setItems(SongSearchPresenter.this.pending);
                        SongSearchPresenter.this.listItems.setLoading(false);
                        SongSearchPresenter.this.listItems.setPosition(0);
                        if (SongSearchPresenter.this.callback != null) {
                            SongSearchPresenter.this.callback.onState(SongSearchPresenter.this.listItems);
                        }
                    }
                });
    }

    /**
     * Uses the same busy and last-page guards as loadRemoteResults, over the playlist page read
     * last. playlistId is not stored in query.
     */
    public void loadPlaylistTracks(String playlistId) {
        if (this.loader.isBusy() && this.playlistPage != null) return;
        if (this.playlistPage != null && this.playlistPage.nextPageUrl == null) return;
        PlaylistRequestSource source = new PlaylistRequestSource(playlistId,
                this.playlistPage != null ? this.playlistPage.nextPageUrl : null);
        this.loader.fetch(source, new WebPlaylistParser(this.context), 1000.0f,
                new CachedHttpClient.FetchCallback<WebPlaylistParser.ParseResult>() {
                    @Override
                    public void onResult(CachedHttpClient cl, Exception e, WebPlaylistParser.ParseResult r) {
                        if (e != null && "Canceled".equalsIgnoreCase(e.getLocalizedMessage())) return;
                        if (e != null) {
                            return;
                        }
                        // Unlike loadRemoteResults, items is not cleared when the first page
                        // arrives.
                        SongSearchPresenter.this.playlistPage = r;
                        for (OnlineTrack item : r.items) {
                            SongSearchPresenter.this.pending.add(item);
                        }
                        SongSearchPresenter.this.listItems.setItems(SongSearchPresenter.this.pending);
                        SongSearchPresenter.this.listItems.setLoading(false);
                        SongSearchPresenter.this.listItems.setPosition(0);
                        if (SongSearchPresenter.this.callback != null) {
                            SongSearchPresenter.this.callback.onState(SongSearchPresenter.this.listItems);
                        }
                    }
                });
    }
}
