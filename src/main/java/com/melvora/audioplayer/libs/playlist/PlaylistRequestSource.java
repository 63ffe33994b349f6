/*
 * Builds the request for a playlist page. An explicit URL is used as given; otherwise the playlist
 * id is URL-encoded and appended to the configured search-site base. Any build error is handed to
 * the callback in place of a request, so onRequest is called exactly once.
 */
package com.melvora.audioplayer.libs.playlist;

import com.melvora.audioplayer.util.Preferences;

import java.net.URLEncoder;

import okhttp3.Request;

public class PlaylistRequestSource implements CachedHttpClient.RequestSource {
    private String playlistId;
    private String url;

    public PlaylistRequestSource(String playlistId, String url) {
        this.playlistId = playlistId;
        this.url = url;
    }

    @Override
    public void createRequest(RequestCallback callback) {
        Exception error = null;
        Request request = null;

        try {
            request = (this.url != null)
                    ? (new Request.Builder()).url(this.url).build()
                    : (new Request.Builder()).url(Preferences.getString("SearchSiteUrl", "https://www.youtube.com") + "/playlist?list=" + URLEncoder.encode(this.playlistId, "UTF-8")).build();
        } catch (Exception e) {
            request = null;
            error = e;
        }

        callback.onRequest(error, request);
    }
}
