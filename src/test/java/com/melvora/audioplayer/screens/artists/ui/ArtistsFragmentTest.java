/*
 * Tests the Artists tab of the home screen and holds helpers shared with the artist detail tests.
 * The helpers open the tab, tap or read a row, load a picture from the URL kept in Preferences,
 * and wait until an ImageView shows it. The tests cover the two-column grid with pictures and the
 * one-column empty state. They also cover the rescan action, whose progress dialog closes when the
 * scan ends, when a track change arrives, or when the screen is recreated.
 */
package com.melvora.audioplayer.screens.artists.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistsFragmentTest {
    /**
     * A fresh empty folder per test; handed to Host.startHome, it gives a library with no artists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static RecyclerView openArtistsTab(Activity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tabArtist);
        Host.idleFor(1000);
        return home.findViewById(R.id.rvArtist);
    }

    /** A finger's tap on the list's row or cell at a position. */
    static void tap(RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, so the tapped row
        // must be on screen.
        View child = list.getLayoutManager().findViewByPosition(position);
        Host.tap(list, child);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /** A picture the Last.fm stand-in serves, as named in its data file. */
    static Bitmap standInPicture(String file) throws Exception {
        // Builds the image URL from the stored API URL by swapping "/2.0/" for "/images/" and
        // appending the file. For example, ".../2.0/" with "ada_lane_large.png" becomes
        // ".../images/ada_lane_large.png".
        String url = Preferences.getString("LastFmUrl", null).replace("/2.0/", "/images/") + file;
        try (InputStream in = new URL(url).openStream()) {
            // Decoding the same bytes the app downloads gives a bitmap that sameAs can compare
            // pixel for pixel.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Runs the main looper while the lookup and Picasso's download go on their own threads, until
     * the view shows the expected picture (10 s at most).
     */
    static void assertShowsPicture(Bitmap expected, ImageView view) throws InterruptedException {
        // The real sleep lets the background threads move on, and the idling lets their results
        // reach the view. The loop stops early once the picture matches, and the final assert
        // turns a timeout into a failure.
        for (int i = 0; i < 1000 && !shows(expected, view); i++) {
            Thread.sleep(10);
            Host.idleFor(10);
        }
        assertTrue(shows(expected, view));
    }

    static boolean shows(Bitmap expected, ImageView view) {
        // Only a BitmapDrawable is compared; any other drawable, such as a placeholder, counts as
        // not shown yet.
        return view.getDrawable() instanceof BitmapDrawable
                && expected.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void showsTheStoreArtistsTwoToARowWithTheirPictures() throws Exception {
        RecyclerView grid = openArtistsTab(Host.startHome(null));

        // With artists present, the grid lays out two cells to a row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Ada Lane", text(grid, 0, R.id.tvName));
        assertEquals("Ben Ortiz", text(grid, 1, R.id.tvName));
        assertShowsPicture(standInPicture("ada_lane_large.png"),
                (ImageView) grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.ivArtwork));
        assertShowsPicture(standInPicture("ben_ortiz_large.png"),
                (ImageView) grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.ivArtwork));
    }

    @Test
    public void emptyStoreShowsTheEmptyStateInOneColumn() throws Exception {
        // Starting on the empty folder gives no artists, so the grid drops to one column holding a
        // single empty-state row.
        RecyclerView grid = openArtistsTab(Host.startHome(folder.newFolder()));

        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("No artists", text(grid, 0, R.id.tvNoArtist));
    }

    @Test
    public void rescanListsTheArtistsFoundSinceWithThoseOfVideos() throws Exception {
        RecyclerView grid = openArtistsTab(Host.startHome(null));
        ContentValues video = new ContentValues();
        // The video is added after the tab has loaded, so only the rescan can list its artist.
        video.put(MediaStore.Video.Media.DATA, "/sdcard/Music/clip.mp4");
        video.put(MediaStore.Video.Media.ARTIST, "Cy Video");
        Host.app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        ViewGroup actions = ((View) grid.getParent()).findViewById(R.id.toolbarLeftAction);
        // The first left toolbar action starts the rescan, which shows its dialog at once.
        actions.getChildAt(0).performClick();
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());
        // After 6000 ms of idling, the scan is over: the dialog is gone, and Cy Video follows the
        // two stored artists at position 2.
        Host.idleFor(6000);

        assertFalse(scanning.isShowing());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Cy Video", text(grid, 2, R.id.tvName));
    }

    /** A track change during the scan, then the screen recreated during a second scan. */
    @Test
    public void rescanDialogClosesWhenATrackChangeArrivesAndWhenTheScreenGoes() throws Exception {
        Activity home = Host.startHome(null);
        ViewGroup actions = ((View) openArtistsTab(home).getParent()).findViewById(R.id.toolbarLeftAction);
        actions.getChildAt(0).performClick();
        Dialog scanning = ShadowDialog.getLatestDialog();
        Host.idleFor(1000);
        // A track-removed broadcast arrives one second into the scan; five more seconds later, the
        // dialog must be closed.
        ReceiverUtils.TrackNotifier.sendTrackRemoved(home, 1);
        Host.idleFor(5000);
        assertFalse(scanning.isShowing());

        actions.getChildAt(0).performClick();
        scanning = ShadowDialog.getLatestDialog();
        // Recreating the activity during a second scan must also close that scan's dialog.
        home.recreate();
        Host.idle();
        assertFalse(scanning.isShowing());
    }
}
