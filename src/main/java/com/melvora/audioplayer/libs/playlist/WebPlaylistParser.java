/*
 * Parses an HTML page by running a bundled JavaScript asset inside a WebView and turning the JSON
 * it returns into OnlineTrack items, a next-page URL and a title. parse reads the body on the
 * calling thread and then posts to the main looper, where the WebView evaluates the script on the
 * HTML. The result callback builds a ParseResult and delivers it on the main thread. The response
 * field holds the latest Response given to parse; results for any older Response are delivered
 * with a Canceled error instead of their own.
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
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebPlaylistParser implements CachedHttpClient.ResponseParser {
    private Context context;
    WebView webView;
    String script;
    Response response;

    public class ParseResult {
        public ArrayList<OnlineTrack> items = new ArrayList<>();
        public String nextPageUrl;
        public String title;
    }

    public WebPlaylistParser(Context context) {
        this.context = context;
        this.webView = new WebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("");
        // The script is read once here and prepended to every evaluation.
        this.script = AssetReader.readAsset(context, "playlistParser.js");
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void parse(final Response response, final ParseCallback callback) {
        // Recorded before any work, so a later parse call overwrites it and marks this one as
        // stale.
        this.response = response;

        try {
            // Reading the body before posting keeps this I/O off the main looper, where the
            // WebView runs.
            final String body = response.body().string();
            new Handler(this.webView.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("html", body);

                    // Wrapping the HTML in a JSON object escapes its quotes and newlines, so the
                    // HTML can be inserted into the script as the literal argument of pl_par.
                    JSONObject json = new JSONObject(data);

                    // evaluateJavascript needs API 19, hence the RequiresApi annotation. Its
                    // callback receives the script's return value encoded as JSON.
                    WebPlaylistParser.this.webView.evaluateJavascript(WebPlaylistParser.this.script + "; pl_par(" + json.toString() + ");",
                        new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String jsonData) {
                            parseResult(jsonData);
                        }

                        public void parseResult(final String jsonString) {
                            Exception e = null;
                            String nextPageUrl = null;
                            ArrayList<OnlineTrack> items = null;
                            String title = null;

                            try {
                                JSONObject result;
                                JSONArray results;

                                // The value arrives as a JSON string literal that contains JSON
                                // text. Gson unwraps the literal, then org.json parses the inner
                                // object. An object, array or null result makes getAsString throw,
                                // which lands in the error path.
                                String json = new JsonParser().parse(jsonString).getAsString();
                                items = new ArrayList<>();
                                result = new JSONObject(json);

                                // next_page_url and title are optional. results and each item's
                                // five fields are required, so one missing field aborts the whole
                                // parse.
                                nextPageUrl = result.has("next_page_url") ? result.getString("next_page_url") : null;
                                title = result.has("title") ? result.getString("title") : null;
                                results = result.getJSONArray("results");

                                for (int i=0; i<results.length(); i++) {
                                    JSONObject item = (JSONObject)results.get(i);

                                    String id = item.getString("id");
                                    String itemTitle = item.getString("title");
                                    String user = item.getString("user");
                                    long duration = item.getLong("duration");
                                    String imageUrl = item.getString("image");

                                    OnlineTrack track = new OnlineTrack(id, duration, itemTitle, user, imageUrl, null);

                                    // contains relies on OnlineTrack.equals, so that method
                                    // decides which entries count as duplicates.
                                    if (!items.contains(track)) {
                                        items.add(track);
                                    }
                                }
                            } catch (Exception ex) {
                                e = ex;
                            }

                            // On failure the result is still built and delivered with the error.
                            // items is null if the outer parse failed, or a partial list if an
                            // item failed.
                            final ParseResult parsed = new ParseResult();
                            parsed.items = items;
                            parsed.nextPageUrl = nextPageUrl;
                            parsed.title = title;

                            // A newer response replaced this one while parsing: report it as canceled.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                // The comparison is by reference, so only the exact Response
                                // passed to the latest parse call counts as current.
                                Exception error = (WebPlaylistParser.this.response != response)
                                        ? new Exception("Canceled")
                                        : e;

                                callback.onParsed(error, parsed);
                            } else {
                                final Exception parseError = e;

                                // Off the main looper, delivery is posted back to it, so the
                                // callback runs on the main thread in both branches.
                                new Handler(WebPlaylistParser.this.context.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Exception error = (WebPlaylistParser.this.response != response)
                                                ? new Exception("Canceled")
                                                : parseError;

                                        callback.onParsed(error, parsed);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } catch (final Exception e) {
            // Failures before the post, such as reading the body, are delivered on the main looper
            // with null data.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Exception error = (WebPlaylistParser.this.response != response)
                            ? new Exception("Canceled")
                            : e;
                    callback.onParsed(error, null);
                }
            });

            e.printStackTrace();
        }
    }
}
