/*
 * Fetches a URL through OkHttp with a 10 MiB disk cache, trying a cache-only lookup before going
 * to the network, and hands the response to a parser. fetch chains three stages: a RequestSource
 * builds the Request, fetchRequest obtains the Response, and a ResponseParser turns it into data
 * for the FetchCallback. pendingCount counts fetchRequest calls that have not yet reported, and
 * isBusy reads it. activeCall holds the latest network call, so a new fetch cancels the previous
 * one.
 */
package com.melvora.audioplayer.libs.playlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CachedHttpClient {
    private OkHttpClient httpClient;
    private Call activeCall;
    /**
     * Incremented on entry to fetchRequest and decremented on each of its three outcome paths:
     * cache hit, network failure and network response.
     */
    public final AtomicInteger pendingCount = new AtomicInteger();

    public interface RequestSource {
        interface RequestCallback {
            void onRequest(Exception e, Request request);
        }

        void createRequest(RequestCallback callback);
    }

    public interface FetchCallback<T> {
        void onResult(CachedHttpClient client, Exception e, T data);
    }

    public interface ResponseParser {
        interface ParseCallback {
            void onParsed(Exception e, Object data);
        }

        void parse(Response response, ParseCallback callback);
    }

    /**
     * Network interceptor that rewrites each network response's Cache-Control to a two-day
     * max-age. The cache then stores responses whatever the server sent, so the onlyIfCached
     * lookup in fetchRequest can find them for two days.
     */
    Interceptor cacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.DAYS)
                        .build();
                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    public CachedHttpClient(Context context) {
        File cacheFile = new File(context.getCacheDir(), "http-cache");
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        int cacheSize = 10 * 1024 * 1024;

        Cache cache = new Cache(cacheFile, cacheSize);

        httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(this.cacheInterceptor())
                .cache(cache)
                .build();

    }

    /**
     * Request-building errors reach the callback directly on the caller's thread. Network errors
     * are posted to the main looper. Parse results arrive on whatever thread the parser calls back
     * on.
     */
    public void fetch(RequestSource source, final ResponseParser parser, final float timeout, final FetchCallback callback) {
        final ResponseParser.ParseCallback parseCallback = new ResponseParser.ParseCallback() {
            @Override
            public void onParsed(Exception e, Object data) {
                // The error branch drops any data the parser produced, so a FetchCallback never
                // gets data together with an error.
                if (e != null) {
                    callback.onResult(CachedHttpClient.this, e, null);
                } else {
                    callback.onResult(CachedHttpClient.this, e, data);
                }
            }
        };

        source.createRequest(new RequestSource.RequestCallback() {
            @Override
            public void onRequest(Exception e, Request request) {
                if (e != null) {
                    callback.onResult(CachedHttpClient.this, e, null);
                } else {
                    fetchRequest(request, timeout, new FetchCallback<Response>() {
                        @Override
                        public void onResult(final CachedHttpClient client, final Exception e, final Response response) {
                            if (e != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(client, e, null);
                                    }
                                });
                                return;
                            }

                            parser.parse(response, parseCallback);
                        }
                    });
                }
            }
        });
    }

    public void fetchRequest(Request request, float timeout, final FetchCallback<Response> callback) {
        Response response = null;
        // Counted before any work, so isBusy is already true while the synchronous cache lookup
        // runs.
        pendingCount.incrementAndGet();

        // Cancelling the previous network call leaves only the latest fetch's request running.
        // OkHttp reports the cancelled call through onFailure.
        if (activeCall != null) {
            activeCall.cancel();
        }

        // Try the cached copy first; fall back to the network request otherwise.
        Request cachedRequest = request.newBuilder()
                .cacheControl((new CacheControl.Builder())
                        .onlyIfCached()
                        .build())
                .build();

        Call call = httpClient.newCall(cachedRequest);

        try {
            // execute() runs the cache lookup synchronously on the calling thread. With
            // onlyIfCached and no stored copy, OkHttp answers 504 instead of using the network, so
            // a miss lands in the fallback below.
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception or any cached status other than 200 sends the original request to the
        // network asynchronously. A 504 cache miss, for example, takes this path.
        if (response == null || response.code() != 200) {
            activeCall = httpClient.newCall(request);
            activeCall.enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    pendingCount.decrementAndGet();
                    callback.onResult(CachedHttpClient.this, new SearchException(e.getMessage() + "ABC"), null);
                }
                @Override public void onResponse(Call call, Response response) throws IOException {
                    pendingCount.decrementAndGet();
                    Exception exception = null;

                    // A non-2xx response is still passed along, with an exception built from its
                    // body text. Reading the body here consumes it.
                    if (!((response.code() >= 200) && (response.code() < 300))) {
                        exception = new Exception(response.body().string() + "DOAN");
                    }

                    callback.onResult(CachedHttpClient.this, exception, response);
                }
            });
            return;
        }

        // Cache hit: the callback runs synchronously on the thread that called fetchRequest.
        pendingCount.decrementAndGet();
        callback.onResult(this, null, response);
    }

    public boolean isBusy() {
        return pendingCount.get() > 0;
    }
}
