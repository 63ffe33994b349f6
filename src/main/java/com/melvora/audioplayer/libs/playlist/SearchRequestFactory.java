/*
 * Builds the OkHttp request for a search and reports it through the callback: a first-page URL
 * made from the query, or a given next-page URL used as is.
 */
package com.melvora.audioplayer.libs.playlist;

import com.melvora.audioplayer.util.Preferences;

import java.net.URLEncoder;

import okhttp3.Request;

public class SearchRequestFactory implements CachedHttpClient.RequestSource {


    private String query;
    private String url;

    public SearchRequestFactory(String query, String url) {
        this.query = query;
        this.url = url;
    }

    @Override
    public void createRequest(RequestCallback callback) {
        Request request = null;
        Exception exception = null;

        try {
            Request.Builder builder;
            // With no url, the base comes from the SearchSiteUrl preference. The query is
            // form-encoded and given an encoded ", playlist" suffix, so "lo fi" gives
            // /results?search_query=lo+fi%2C+playlist.
            if (url == null) {
                builder = new Request.Builder().url(Preferences.getString("SearchSiteUrl", "https://www.youtube.com") + "/results?search_query=" + URLEncoder.encode(query, "UTF-8") + "%2C+playlist");
            } else {
                builder = new Request.Builder().url(url);
            }
            request = builder.build();
        } catch (Exception ex) {
            exception = ex;
        }

        callback.onRequest(exception, request);
    }
}
