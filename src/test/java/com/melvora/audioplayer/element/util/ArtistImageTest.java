/*
 * Checks how MusicUtils.loadArtistImage fills an ImageView when no picture is found. An artist
 * named "<unknown>" gets the default artist artwork at once. Any other name leaves the view empty
 * until the lookup answers, and then gets the same artwork. Native graphics mode lets the bitmaps
 * be compared pixel by pixel.
 */
package com.melvora.audioplayer.element.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;

/** MusicUtils.loadArtistImage where no picture comes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistImageTest {

    private static boolean showsPlaceholder(ImageView view) {
        // Compares bitmaps with sameAs rather than drawable identity, since the view may hold a
        // different BitmapDrawable made from the same resource.
        BitmapDrawable placeholder = (BitmapDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.artwork_artist_default);
        return view.getDrawable() instanceof BitmapDrawable
                && placeholder.getBitmap().sameAs(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void unknownNamesGetThePlaceholderWithoutALookupAndFailedLookupsGetItOnAnswer() throws Exception {
        Context app = Host.app();
        ImageView unknown = new ImageView(app);
        ImageView notFound = new ImageView(app);

        MusicUtils.loadArtistImage(app, new Playlist(1, "<unknown>", 1, 1), unknown);
        MusicUtils.loadArtistImage(app, new Playlist(2, "Nobody Known", 1, 1), notFound);

        assertTrue(showsPlaceholder(unknown));
        // Right after the call the looked-up view is still empty, showing the answer is pending.
        assertNull(notFound.getDrawable());
        // Idles the main looper every 10 ms, up to 1000 times, until a drawable appears.
        for (int i = 0; i < 1000 && notFound.getDrawable() == null; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertTrue(showsPlaceholder(notFound));
    }
}
