/*
 * Drives a callback-based fetch or parse to its end inside a Robolectric test and keeps what the
 * callback delivered. fetch and parse each make a SiteFetch, start the work with a callback that
 * calls finish, and then call await. await spins the paused main looper until finish has run. The
 * tests read the result fields after await returns.
 */
package com.melvora.audioplayer.libs.playlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Test helper: runs fetches and parses to their callback on the paused main looper.
 */
class SiteFetch {
    /**
     * Error and data hold whatever the callback passed, so either may be null; only done tells
     * whether the callback ran.
     */
    Exception error;
    Object data;
    boolean done;

    /** Fetches through CachedHttpClient and waits for its callback. */
    static SiteFetch fetch(Context context, CachedHttpClient.RequestSource source, CachedHttpClient.ResponseParser parser) {
        final SiteFetch result = new SiteFetch();
        new CachedHttpClient(context).fetch(source, parser, 1000.0f, new CachedHttpClient.FetchCallback<Object>() {
            @Override
            public void onResult(CachedHttpClient client, Exception e, Object data) {
                result.finish(e, data);
            }
        });
        return result.await();
    }

    /** Hands the parser a 200 page with the given body and waits for its callback. */
    static SiteFetch parse(CachedHttpClient.ResponseParser parser, String html) {
        final SiteFetch result = new SiteFetch();
        // A fixed 200 response with an HTML body lets a parser be checked without a network; the
        // request URL is set because OkHttp's Response.Builder refuses to build without a request.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/page").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("text/html; charset=utf-8"), html))
                .build();
        parser.parse(response, new CachedHttpClient.ResponseParser.ParseCallback() {
            @Override
            public void onParsed(Exception e, Object data) {
                result.finish(e, data);
            }
        });
        return result.await();
    }

    /**
     * finish and isDone share the object's lock, so a callback on another thread is seen by the
     * polling loop in await.
     */
    private synchronized void finish(Exception e, Object data) {
        this.error = e;
        this.data = data;
        this.done = true;
    }

    /**
     * Polls every 10 ms for at most 10 seconds. Each round idles the paused main looper so that
     * callbacks posted to it can run.
     */
    private SiteFetch await() {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!isDone()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("no callback");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of returning before the callback.
                throw new AssertionError(e);
            }
        }
        return this;
    }

    private synchronized boolean isDone() {
        return done;
    }
}
