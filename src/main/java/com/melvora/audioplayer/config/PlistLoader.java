/*
 * The config is read as one JSON text, either from the bundled asset or through an OkHttp GET, and
 * applyConfig splits it into four sections with Gson and writes each into the AdsFacade this
 * loader owns. The local path runs and calls back on the caller's thread before returning. The
 * online paths share fetch: URL errors call back at once, while network results come back on
 * OkHttp threads and are always reposted to the main thread. The parser fetch takes the same path
 * but skips the apply step.
 */
package com.melvora.audioplayer.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvora.audioplayer.ads.config.AdsConfig;
import com.melvora.audioplayer.ads.config.EmptyConfig;
import com.melvora.audioplayer.ads.config.LangConfig;
import com.melvora.audioplayer.ads.config.VersionInfo;
import com.melvora.audioplayer.config.callback.PlistCallback;
import com.melvora.audioplayer.config.manager.AdsFacade;
import com.melvora.audioplayer.util.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the app config (ads, version, languages) from the shipped asset or from the config
 * server, and hands each part to the one AdsFacade. Online results come back on the main thread.
 */
public class PlistLoader {
    public static final String LOCAL_CONFIG = "app_config.json";
    /**
     * Fallback used by loadOnlinePlist when no ConfigUrl value is stored.
     */
    public static final String DEFAULT_CONFIG_URL = "https://app-site.example/app_config.json";
    public static final String DEFAULT_PARSER_URL = "https://app-site.example/parser.json";

    private Context context;
    private AdsFacade adsFacade;
    /**
     * One client serves every fetch, so all calls share its connection pool and worker threads.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Both success and failure results of online loads are posted through this handler, so
     * callbacks may touch views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlistLoader(Context context) {
        this.context = context;
        // The facade is created once, and every later apply, local or online, writes into this
        // same instance.
        this.adsFacade = new AdsFacade(context);
    }

    public AdsFacade getAdsFacade() {
        return adsFacade;
    }

    /**
     * Reads the shipped config and applies it before returning.
     */
    public void loadLocalPlist(PlistCallback callback) {
        // try-with-resources closes the asset stream even when reading or parsing throws.
        try (InputStream in = context.getAssets().open(LOCAL_CONFIG)) {
            // The \\A delimiter makes the whole stream a single token. An empty asset makes next
            // throw, which the catch below turns into an error result.
            applyConfig(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Reached only after applyConfig returned. The message is the asset name, not the file
            // content.
            callback.onResult(null, LOCAL_CONFIG);
        } catch (Exception e) {
            // Reports only the exception message. Sections applied before the failure stay set in
            // the facade.
            callback.onResult(new Error(e.getMessage()), null);
        }
    }

    /**
     * Fetches the config from the address in the "ConfigUrl" setting and applies it.
     */
    public void loadOnlinePlist(final PlistCallback callback) {
        fetch(Preferences.getString("ConfigUrl", DEFAULT_CONFIG_URL), callback, true);
    }

    /**
     * Fetches the parser info from the address in the "ParserUrl" setting; the body goes to the
     * callback only.
     */
    public void loadOnlineParser(final PlistCallback callback) {
        fetch(Preferences.getString("ParserUrl", DEFAULT_PARSER_URL), callback, false);
    }

    private void fetch(String url, final PlistCallback callback, final boolean apply) {
        Request request;
        try {
            // OkHttp rejects a malformed or non-HTTP URL here. That case calls back at once on the
            // caller's thread, not through mainHandler.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onResult(new Error(e.getMessage()), null);
            return;
        }
        // enqueue runs the call on OkHttp's own threads, so both callbacks below run off the main
        // thread and must post back.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(callback, new Error(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread, before the status check, so no I/O
                // happens on the main thread.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx status reports only the code. The body read above is dropped and
                    // nothing is applied.
                    post(callback, new Error("HTTP " + response.code()), null);
                    return;
                }
                // Applying and calling back both happen inside this runnable, so online loads
                // write the facade from the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (apply) {
                                applyConfig(body);
                            }
                            callback.onResult(null, body);
                        } catch (RuntimeException e) {
                            // Gson parse errors, and a body that is not a JSON object, surface as
                            // runtime exceptions and end here instead of crashing the main thread.
                            callback.onResult(new Error(e.getMessage()), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts a result to the main thread. Every call site here passes an error with a null message.
     */
    private void post(final PlistCallback callback, final Error error, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(error, message);
            }
        });
    }

    /**
     * Parses once into a tree, then maps each top-level section to its own class. A missing
     * section reaches the facade as null. The sections are set one after another, so a failure in
     * a later one leaves the earlier ones applied.
     */
    private void applyConfig(String json) {
        Gson gson = new Gson();
        JsonObject root = gson.fromJson(json, JsonObject.class);
        adsFacade.setConfig(gson.fromJson(root.get("ads"), AdsConfig.class));
        adsFacade.setProInfo(gson.fromJson(root.get("version"), VersionInfo.class));
        adsFacade.setLanguageConfig(gson.fromJson(root.get("lang"), LangConfig.class));
        adsFacade.setRemoteConfig(gson.fromJson(root.get("remote"), EmptyConfig.class));
    }
}
