/*
 * Builds the request for a search-results page, preferring an explicit URL and otherwise encoding
 * the query after the configured base. Build errors go to the callback instead of a request.
 */
package com.melvora.audioplayer.libs.playlist;

import com.melvora.audioplayer.util.Preferences;

import java.net.URLEncoder;

import okhttp3.Request;

public class SearchRequestSource implements CachedHttpClient.RequestSource {
    private String query;
    private String url;

    public SearchRequestSource(String query, String url) {
        this.query = query;
        this.url = url;
    }

    @Override
    public void createRequest(RequestCallback callback) {
        Exception error = null;
        Request request = null;

        try {
            request = (this.url == null)
                    ? (new Request.Builder()).url(Preferences.getString("SearchSiteUrl", "https://www.youtube.com") + "/results?search_query=" + URLEncoder.encode(this.query, "UTF-8")).build()
                    : (new Request.Builder()).url(this.url).build();
        } catch (Exception e) {
            request = null;
            error = e;
        }

        callback.onRequest(error, request);
    }
}
