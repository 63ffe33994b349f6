/*
 * Checks that ThumbnailRequestHandler.load gives null for a music: URI whose embedded picture
 * cannot be decoded, and for a video: URI the platform makes no thumbnail of. The Retriever shadow
 * replaces MediaMetadataRetriever for the whole class. It returns bytes that are not an image and
 * counts release calls in a static field.
 */
package com.melvora.audioplayer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThumbnailRequestHandlerTest.Retriever.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailRequestHandlerTest {

    /** The platform's retriever, finding a picture that does not decode; counts its releases. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Static so the test can read and reset it from outside the shadow instance; it is set to
         * 0 before each use.
         */
        static int released;

        @Implementation
        protected byte[] getEmbeddedPicture() {
            return "no picture".getBytes();
        }

        @Implementation
        protected void release() {
            released++;
        }
    }

    /**
     * A song whose picture does not decode and a video the platform makes no thumbnail of give no
     * result; the song's retriever is released.
     */
    @Test
    public void thumbnailsThatCannotBeMadeGiveNoResult() throws Exception {
        ThumbnailRequestHandler handler = new ThumbnailRequestHandler();
        Retriever.released = 0;

        assertNull(handler.load(new Request.Builder(Uri.parse("music:/m/a.mp3")).build(), 0));
        // Exactly one release after the music request shows the retriever is freed even when
        // decoding fails.
        assertEquals(1, Retriever.released);
        assertNull(handler.load(new Request.Builder(Uri.parse("video:/m/clip.mp4")).build(), 0));
    }
}
