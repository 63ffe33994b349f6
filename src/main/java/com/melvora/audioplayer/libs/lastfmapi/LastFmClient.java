/*
 * Fetches artist details from Last.fm over OkHttp and hands them to an ArtistCallback on the main
 * thread. getArtistInfo builds the query URL from settings read on every call, enqueues it on
 * OkHttp's background threads and parses the "artist" object with Gson. Every outcome, including a
 * bad URL setting or a null name, goes through deliver, which alone decides success and posts the
 * callback pair through a main-looper Handler. The lazily created singleton holds the one
 * OkHttpClient, Gson and Handler that all lookups share.
 */
package com.melvora.audioplayer.libs.lastfmapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvora.audioplayer.libs.lastfmapi.callbacks.ArtistCallback;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoRequest;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoResponse;
import com.melvora.audioplayer.util.Preferences;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks artists up with the Last.fm artist.getinfo method. The API root is read at call time from
 * the "LastFmUrl" setting and the key from "LastFmApiKey".
 */
public class LastFmClient {
    private static final String DEFAULT_URL = "https://ws.audioscrobbler.com/2.0/";
    private static LastFmClient instance;

    /**
     * All lookups go through this one client, so they share its connection and thread pools.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so deliver can post every answer to the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One client serves the whole app; the context is not kept.
     */
    public static synchronized LastFmClient getInstance(Context context) {
        // The method is synchronized on the class, so two threads making the first call at once
        // still get one instance.
        if (instance == null) {
            instance = new LastFmClient();
        }
        return instance;
    }

    /**
     * Answers on the main thread. Only an answer whose third image has a url counts as a success,
     * since callers load images.get(2); error answers, answers without pictures and failed calls
     * go to the failure callbacks.
     */
    public void getArtistInfo(ArtistInfoRequest request, final ArtistCallback callback) {
        // HttpUrl.parse gives null for a setting that is not an http or https URL, which fails the
        // lookup without any network call.
        HttpUrl base = HttpUrl.parse(Preferences.getString("LastFmUrl", DEFAULT_URL));
        if (base == null || request.name == null) {
            deliver(callback, null);
            return;
        }
        // addQueryParameter percent-encodes each value, so an artist name such as "Ada Lane" is
        // sent as artist=Ada%20Lane.
        HttpUrl url = base.newBuilder()
                .addQueryParameter("method", "artist.getinfo")
                .addQueryParameter("artist", request.name)
                .addQueryParameter("api_key", Preferences.getString("LastFmApiKey", ""))
                .addQueryParameter("format", "json")
                .build();

        // enqueue runs the call on OkHttp's threads, so getArtistInfo returns before any answer
        // arrives.
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ArtistInfoResponse info = null;
                try {
                    // A status outside 2xx skips parsing and leaves info null, which deliver
                    // treats as a failure.
                    if (response.isSuccessful()) {
                        // Gson returns null for an empty body, and a root without an "artist" key
                        // also leaves info null.
                        JsonObject root = gson.fromJson(response.body().string(), JsonObject.class);
                        if (root != null && root.has("artist")) {
                            info = gson.fromJson(root.get("artist"), ArtistInfoResponse.class);
                        }
                    }
                } catch (Exception e) {
                    // Syntax errors in the body and I/O errors while reading it end up here, so
                    // they become a failure rather than a crash on the OkHttp thread.
                    info = null;
                } finally {
                    // Closing in finally frees the connection even when reading or parsing throws.
                    response.close();
                }
                deliver(callback, info);
            }
        });
    }

    private void deliver(final ArtistCallback callback, final ArtistInfoResponse info) {
        // A list of three images whose third url is non-empty passes; a list of two, or a third
        // entry with a null or empty url, fails.
        final boolean found = info != null && info.images != null && info.images.size() > 2
                && info.images.get(2) != null && info.images.get(2).url != null
                && !info.images.get(2).url.isEmpty();
        // Even the early failure from getArtistInfo is posted, so callbacks never run inside the
        // getArtistInfo call itself.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    callback.onResponse(info);
                    callback.onArtistInfo(info);
                } else {
                    callback.onFailure();
                    callback.onArtistInfoFailed();
                }
            }
        });
    }
}
