/*
 * Turns a fetched results page into track or playlist pages by running a bundled JavaScript parser
 * inside a hidden WebView. parse reads the response body on the calling thread, then posts to the
 * main looper, where the script is evaluated followed by a call to the mode's function with the
 * body as its argument. The JSON the script returns is unpacked into OnlineTrack or OnlinePlaylist
 * lists plus an optional next-page URL, and the callback receives them on the main thread. The
 * response field records the latest call, so results from an older call are reported as
 * "Canceled".
 */
package com.melvora.audioplayer.libs.playlist;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchParser implements CachedHttpClient.ResponseParser {

    /**
     * Result for the two track modes. tracks is null when the script output could not be
     * unwrapped, and nextPageUrl is null when the output has no next_page_url.
     */
    public class TrackPage {
        public ArrayList<OnlineTrack> tracks = new ArrayList<>();
        public String nextPageUrl;
    }

    /**
     * Result for playlist mode, filled the same way. Like TrackPage it is an inner class, so each
     * page keeps a reference to its parser.
     */
    public class PlaylistPage {
        public ArrayList<OnlinePlaylist> playlists = new ArrayList<>();
        public String nextPageUrl;
    }

    /**
     * Latest response passed to parse. Each result compares its own response with this field by
     * identity to detect that a newer call has replaced it.
     */
    Response response;

    /**
     * Hidden WebView used only to run the parser script. Every evaluation on it is posted to the
     * main looper.
     */
    WebView webView;
    String parserScript;
    private Context context;
    /**
     * 0 selects se_par (tracks) and 1 selects se_par_pl (playlists). Any other value, including
     * -1, selects se_par_trending.
     */
    int mode = -1;

    public SearchParser(Context context, int mode) {
        this.context = context;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("");

        this.mode = mode;

        // Loaded once per parser. If the asset cannot be read this is empty, and only the bare
        // function call gets evaluated.
        parserScript = AssetReader.readAsset(context, "searchParser.js");
    }

    /**
     * The annotation is needed because evaluateJavascript exists only from KITKAT on.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void parse(final Response response, final ParseCallback callback) {
        this.response = response;
        final String body;
        try {
            // The body is consumed here, on the caller's thread, before anything is posted,
            // because an OkHttp body can be read only once.
            body = response.body().string();
        } catch (final Exception e) {
            // A body read failure is reported with its exception and a null result, or as
            // "Canceled" when a newer parse has started since.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Exception e2 = (SearchParser.this.response != response) ? new Exception("Canceled") : e;
                    callback.onParsed(e2, null);
                }
            });
            e.printStackTrace();
            return;
        }

        final String parserFunction;

        if (mode == 0) {
            parserFunction = "se_par";
        } else if (mode == 1) {
            parserFunction = "se_par_pl";
        } else {
            parserFunction = "se_par_trending";
        }

        // WebView calls go through the main looper. body and parserFunction are final so that this
        // runnable and the callbacks below can capture them.
        new Handler(webView.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                HashMap<String, Object> obj = new HashMap<>();

                // Wrapping the HTML in a JSONObject escapes quotes and newlines, so the serialized
                // object is a valid script literal. In mode 0, a body of <p>"a"</p> becomes
                // se_par({"html":"<p>\"a\"</p>"}).
                obj.put("html", body);

                JSONObject json = new JSONObject(obj);

                // The asset script defines the parser functions, and the appended call produces
                // the value handed to the ValueCallback.
                webView.evaluateJavascript(parserScript + "; " + parserFunction + "(" + json.toString() + ");", new ValueCallback<String>() {

                    // Branches on the function name chosen by mode. Each branch builds a page,
                    // keeps the first exception, and delivers exactly one callback.
                    public void handleResult(final String res) {

                        if (parserFunction.compareTo("se_par") == 0) {//music results parsing
                            ArrayList<OnlineTrack> result_tracks = null;

                            Exception ex;

                            String nextPageUrl = null;

                            try {
                                // The callback value is JSON-encoded, so a returned string arrives
                                // as a quoted literal, and getAsString unwraps it to the raw JSON
                                // text. An object or null result throws here, which leaves
                                // result_tracks null.
                                String newres = new JsonParser().parse(res).getAsString();

                                result_tracks = new ArrayList<>();

                                JSONObject json = new JSONObject(newres);

                                JSONArray results = json.getJSONArray("results");

                                // next_page_url is optional; when it is absent, nextPageUrl stays
                                // null.
                                if (json.has("next_page_url")) {
                                    nextPageUrl = json.getString("next_page_url");
                                }

                                for(int i = 0; i < results.length(); i++) {
                                    // Each entry needs id, title, user, duration and image. If the
                                    // third entry lacks image, the loop stops with two tracks kept
                                    // and that exception recorded.
                                    JSONObject objectInArray = (JSONObject) results.get(i);

                                    String id = objectInArray.getString("id");

                                    String name = objectInArray.getString("title");

                                    String author = objectInArray.getString("user");

                                    long duration = objectInArray.getLong("duration");

                                    String thumbnail = objectInArray.getString("image");

                                    OnlineTrack simpleTrack = new OnlineTrack(id, duration, name, author, thumbnail, null);

                                    // Skips an entry equal, by OnlineTrack's equality, to one
                                    // already added, so first-seen order is kept.
                                    if (!result_tracks.contains(simpleTrack)) {
                                        result_tracks.add(simpleTrack);
                                    }

                                }

                                ex = null;
                            }
                            catch (Exception e) {
                                ex = e;
                            }

                            final Exception parseError = ex;

                            // The page is built even on failure, so the callback can receive both
                            // an exception and a partial page.
                            final TrackPage trackPage = new TrackPage();
                            trackPage.tracks = result_tracks;
                            trackPage.nextPageUrl = nextPageUrl;

                            // On the main thread the result is delivered directly. Otherwise the
                            // same cancel check and delivery are reposted to the main looper.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Exception e = ex;

                                // If parse has been called with another response since this one,
                                // "Canceled" replaces the exception, even when there was none.
                                if (SearchParser.this.response != response) {
                                    e = new Exception("Canceled");
                                }
                                callback.onParsed(e, trackPage);
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Exception e = parseError;

                                        if (SearchParser.this.response != response) {
                                            e = new Exception("Canceled");
                                        }
                                        callback.onParsed(e, trackPage);
                                    }
                                });
                            }

                        } else if (parserFunction.compareTo("se_par_pl") == 0) {//playlists parsing
                            // Same flow as the track branch, but each entry needs id, title, user,
                            // imagedefault and videoCount.
                            ArrayList<OnlinePlaylist> playlists = null;

                            Exception ex;

                            String nextPageUrl = null;

                            try {
                                String newres = new JsonParser().parse(res).getAsString();

                                playlists = new ArrayList<>();

                                JSONObject json = new JSONObject(newres);

                                JSONArray results = json.getJSONArray("results");

                                if (json.has("next_page_url")) {
                                    nextPageUrl = json.getString("next_page_url");
                                }

                                for(int i = 0; i < results.length(); i++) {
                                    JSONObject objectInArray = (JSONObject) results.get(i);

                                    String id = objectInArray.getString("id");

                                    String title = objectInArray.getString("title");

                                    String author = objectInArray.getString("user");

                                    String thumbnail = objectInArray.getString("imagedefault");

                                    long videoCount = objectInArray.getLong("videoCount");

                                    // Track count, author and artwork URL are set on the fields
                                    // after construction.
                                    OnlinePlaylist playlist = new OnlinePlaylist(0L, 0L, id, title, 0L);
                                    playlist.trackCount = videoCount;
                                    playlist.author = author;
                                    playlist.artworkUrl = thumbnail;

                                    if (!playlists.contains(playlist)) {
                                        playlists.add(playlist);
                                    }
                                }

                                ex = null;
                            }
                            catch (Exception e) {
                                ex = e;
                            }

                            final Exception parseError = ex;

                            final PlaylistPage playlistPage = new PlaylistPage();
                            playlistPage.playlists = playlists;
                            playlistPage.nextPageUrl = nextPageUrl;

                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Exception e = ex;

                                if (SearchParser.this.response != response) {
                                    e = new Exception("Canceled");
                                }
                                callback.onParsed(e, playlistPage);
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Exception e = parseError;

                                        if (SearchParser.this.response != response) {
                                            e = new Exception("Canceled");
                                        }
                                        callback.onParsed(e, playlistPage);
                                    }
                                });
                            }

                        } else if (parserFunction.compareTo("se_par_trending") == 0) {//trending results parsing
                            // Parses exactly like the se_par branch; only the script function that
                            // produced the JSON differs.
                            ArrayList<OnlineTrack> result_tracks = null;

                            Exception ex;

                            String nextPageUrl = null;

                            try {
                                String newres = new JsonParser().parse(res).getAsString();

                                result_tracks = new ArrayList<>();

                                JSONObject json = new JSONObject(newres);

                                JSONArray results = json.getJSONArray("results");

                                if (json.has("next_page_url")) {
                                    nextPageUrl = json.getString("next_page_url");
                                }

                                for(int i = 0; i < results.length(); i++) {
                                    JSONObject objectInArray = (JSONObject) results.get(i);

                                    String id = objectInArray.getString("id");

                                    String name = objectInArray.getString("title");

                                    String author = objectInArray.getString("user");

                                    long duration = objectInArray.getLong("duration");

                                    String thumbnail = objectInArray.getString("image");

                                    OnlineTrack simpleTrack = new OnlineTrack(id, duration, name, author, thumbnail, null);

                                    if (!result_tracks.contains(simpleTrack)) {
                                        result_tracks.add(simpleTrack);
                                    }

                                }

                                ex = null;
                            }
                            catch (Exception e) {
                                ex = e;
                            }

                            final Exception parseError = ex;

                            final TrackPage trackPage = new TrackPage();
                            trackPage.tracks = result_tracks;
                            trackPage.nextPageUrl = nextPageUrl;

                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Exception e = ex;

                                if (SearchParser.this.response != response) {
                                    e = new Exception("Canceled");
                                }
                                callback.onParsed(e, trackPage);
                            } else {
                                new Handler(context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Exception e = parseError;

                                        if (SearchParser.this.response != response) {
                                            e = new Exception("Canceled");
                                        }
                                        callback.onParsed(e, trackPage);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onReceiveValue(String value) {
                        // The ValueCallback entry point; all the work happens in handleResult.
                        handleResult(value);
                    }
                });
            }
        });
    }
}
