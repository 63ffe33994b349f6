/*
 * Checks LastFmClient.getArtistInfo against a local server whose URL is stored under the LastFmUrl
 * preference before each test and stopped afterwards. Each lookup passes a Recorder and polls
 * until the first callback arrives. The tests compare the names and order of the calls. Success
 * gives onResponse then onArtistInfo; an unknown artist, an answer without pictures or an
 * unreachable server gives onFailure then onArtistInfoFailed.
 */
package com.melvora.audioplayer.libs.lastfmapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melvora.audioplayer.libs.lastfmapi.callbacks.ArtistCallback;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoRequest;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoResponse;
import com.melvora.audioplayer.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LastFmServer;

@RunWith(RobolectricTestRunner.class)
public class LastFmClientTest {
    private LastFmServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LastFmServer().start();
        // Set before any lookup so the client's requests go to the local server.
        Preferences.putString("LastFmUrl", server.url());
    }

    @After
    public void tearDown() {
        // The field is null when a test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    /** Records the callbacks in the order they arrive. */
    private static class Recorder extends ArtistCallback {
        /**
         * Calls are recorded by name so the pair order can be asserted; only onResponse keeps its
         * payload.
         */
        final List<String> calls = new ArrayList<>();
        ArtistInfoResponse response;

        @Override
        public void onResponse(ArtistInfoResponse response) {
            calls.add("onResponse");
            this.response = response;
        }

        @Override
        public void onArtistInfo(ArtistInfoResponse response) {
            calls.add("onArtistInfo");
        }

        @Override
        public void onFailure() {
            calls.add("onFailure");
        }

        @Override
        public void onArtistInfoFailed() {
            calls.add("onArtistInfoFailed");
        }
    }

    private Recorder lookUp(String name) throws InterruptedException {
        Recorder recorder = new Recorder();
        LastFmClient.getInstance(context).getArtistInfo(new ArtistInfoRequest(name), recorder);
        // Polls up to 500 times at 10 ms, idling the main looper so callbacks posted there run. It
        // stops at the first call, so both calls of a pair must arrive in the same idle for the
        // assertions to pass.
        for (int i = 0; i < 500 && recorder.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    @Test
    public void knownArtistGivesImageUrls() throws Exception {
        Recorder recorder = lookUp("Mira Vale");

        assertEquals(Arrays.asList("onResponse", "onArtistInfo"), recorder.calls);
        // Five image entries come back, and the one at index 2 is served by the same server under
        // /images/ in place of /2.0/.
        assertEquals(5, recorder.response.images.size());
        assertEquals(server.url().replace("/2.0/", "/images/mira_vale_large.png"),
                recorder.response.images.get(2).url);
    }

    @Test
    public void answerWithoutPicturesFails() throws Exception {
        assertEquals(Arrays.asList("onFailure", "onArtistInfoFailed"), lookUp("Quiet Room").calls);
    }

    @Test
    public void unknownArtistAndUnreachableServiceFail() throws Exception {
        assertEquals(Arrays.asList("onFailure", "onArtistInfoFailed"), lookUp("Nobody Known").calls);

        // Stopping the server and clearing the field makes the next lookup fail to connect, while
        // tearDown skips a second stop.
        server.stop();
        server = null;
        assertEquals(Arrays.asList("onFailure", "onArtistInfoFailed"), lookUp("Mira Vale").calls);
    }
}
