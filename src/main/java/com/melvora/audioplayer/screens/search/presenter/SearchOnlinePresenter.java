/*
 * Searches online playlists page by page through a CachedHttpClient and keeps every loaded
 * playlist in pending. search resets the state and fetches the first page. Later loadNextPage
 * calls follow the stored page's next URL, append its playlists and report the whole accumulated
 * list each time. onMessage fetches nothing and only filters the playlists already loaded by
 * title.
 */
package com.melvora.audioplayer.screens.search.presenter;

import android.content.Context;

import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.libs.playlist.CachedHttpClient;
import com.melvora.audioplayer.libs.playlist.SearchParser;
import com.melvora.audioplayer.libs.playlist.SearchRequestFactory;
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;

import java.util.ArrayList;

public class SearchOnlinePresenter extends ItemLoader {
    /**
     * The last page parsed; null means no page has been read yet, so the next fetch starts a fresh
     * search.
     */
    public SearchParser.PlaylistPage searchPage;
    private String query = "";
    private int sortMode = SORT_BY_NAME;
    /**
     * One state object is reused for every page result.
     */
    ItemState resultHolder = new ItemState();
    private String currentQuery = "";
    private Context context;
    public CachedHttpClient loader;

    public SearchOnlinePresenter(Context context) {
        this.context = context;
        loader = new CachedHttpClient(this.context);
    }

    /**
     * Filters by the stored query field, not by the parameter.
     */
    private void publishResults(String query) {
        items = filterLoadedItems(this.query);

        ItemState result = new ItemState();
        result.setItems(items);
        result.setLoading(false);
        result.setPosition(0);

        if (callback != null)
            callback.onState(result);
    }

    /**
     * An empty query keeps all loaded playlists; otherwise it keeps the titles that contain the
     * query, ignoring case.
     */
    private ArrayList<OnlinePlaylist> filterLoadedItems(String query) {
        items.clear();
        if (query.length() == 0) {
            items.addAll(pending);
        } else {
            for (OnlinePlaylist playlist : (ArrayList<OnlinePlaylist>) pending) {
                if (playlist.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    items.add(playlist);
                }
            }
        }
        return items;
    }

    @Override
    public void onMessage(String message) {
        this.query = message;
        publishResults(query);
    }

    /**
     * Clears earlier results and the page read before fetching. Any exception is swallowed,
     * leaving the lists empty.
     */
    public void search(String query){
        try {
            this.query = query;
            pending.clear();
            items.clear();
            searchPage = null;
            loadNextPage(this.query);
        }catch (Exception c){}
    }

    public void loadNextPage(String query) {
        currentQuery = query;
        // Only one fetch runs at a time. A call that pages on while the client is busy is dropped,
        // not queued; a new search's first page is requested at once, and the client cancels the
        // running request.
        if (loader.isBusy() && searchPage != null) return;
        // A stored page with no next URL means the results are used up, so nothing more is
        // fetched.
        if (searchPage != null && searchPage.nextPageUrl == null) return;

        // Paging on passes the stored next-page URL, while a fresh search passes null along with
        // the query.
        boolean isResume = searchPage != null;

        loader.fetch(
                new SearchRequestFactory(currentQuery, isResume ? searchPage.nextPageUrl : null),
                new SearchParser(context, 1),
                1000,
                new CachedHttpClient.FetchCallback<SearchParser.PlaylistPage>() {
                    @Override
                    public void onResult(CachedHttpClient client, Exception error, SearchParser.PlaylistPage page) {
                        // cancelled requests are ignored
                        if (error != null && "Canceled".equalsIgnoreCase(error.getLocalizedMessage())) {
                            return;
                        }

                        // Other errors are dropped as well, and no state is sent for them.
                        if (error != null) {
                            return;
                        }

                        // Stores the page so the next call can read its next URL, then appends its
                        // playlists to those of earlier pages.
                        searchPage = page;
                        for (OnlinePlaylist playlist : searchPage.playlists) {
                            pending.add(playlist);
                        }

                        resultHolder.setItems(pending);
                        resultHolder.setLoading(false);
                        resultHolder.setPosition(0);

                        if (callback != null)
                            callback.onState(resultHolder);
                    }
                });
    }
}
