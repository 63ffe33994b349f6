/*
 * Exercises ArtistDetailActivity through Host, which starts the home screen and opens activities.
 * openDetail, songs and subtitle are also used by ArtistDetailEditActivityTest. Tapping, reading
 * row text and comparing pictures come from ArtistsFragmentTest. Every test starts from the home
 * screen, so the order of the artist store decides which artist a position opens.
 */
package com.melvora.audioplayer.screens.artists.ui;

import static com.melvora.audioplayer.screens.artists.ui.ArtistsFragmentTest.assertShowsPicture;
import static com.melvora.audioplayer.screens.artists.ui.ArtistsFragmentTest.openArtistsTab;
import static com.melvora.audioplayer.screens.artists.ui.ArtistsFragmentTest.standInPicture;
import static com.melvora.audioplayer.screens.artists.ui.ArtistsFragmentTest.tap;
import static com.melvora.audioplayer.screens.artists.ui.ArtistsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtistDetailActivityTest {

    /** Opens the detail of the store's artist at a position, with the intent the Artists tab builds. */
    static Activity openDetail(Activity home, int position) {
        // position indexes the list that getAllArtists returns. In these tests, 0 is the artist
        // with Morning Light and Evening Tide, and 2 is the artist added from videos. The artist
        // travels as a Parcelable under "kArtists".
        Playlist artist = ArtistQueries.getAllArtists(home).get(position);
        return Host.open(new Intent(home, ArtistDetailActivity.class).putExtra("kArtists", (Parcelable) artist));
    }

    static RecyclerView songs(Activity detail) {
        // The song list is the rvTrack inside the songFragment container, so the lookup goes
        // through that fragment's view.
        return detail.findViewById(R.id.songFragment).findViewById(R.id.rvTrack);
    }

    static String subtitle(Activity detail) {
        return ((TextView) detail.findViewById(R.id.smlToolbarView).findViewById(R.id.tvSubTitle)).getText().toString();
    }

    private static Menu openSongMenu(Activity detail, int position) {
        // The row must already be laid out, or findViewByPosition returns null. getLatestPopupMenu
        // then returns the menu this click opened.
        songs(detail).getLayoutManager().findViewByPosition(position).findViewById(R.id.ivAccessory).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** Delete in the open song menu, then Yes in its dialog. */
    private static void deleteFromMenu(Activity detail) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Invoking the listener the shadow recorded runs the same handler a tap on Delete would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_remove));
        Host.idle();
        // The confirmation is a DialogFragment tagged "deleteDialog"; it is only found after the
        // idle above has run the pending fragment work.
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("deleteDialog");
        confirm.getDialog().findViewById(R.id.tvYes).performClick();
        // Gives the delete and the list refresh after it 300 ms of idling before the checks read
        // the screen.
        Host.idleFor(300);
    }

    @Test
    public void showsTheTappedArtistWithPictureAndPlaysATappedSong() throws Exception {
        Activity home = Host.startHome(null);
        // Taps the first artist cell; Host.follow then opens the activity that the home screen
        // started.
        tap(openArtistsTab(home), 0);
        Activity detail = Host.follow(home);

        assertEquals("Ada Lane", ((TextView) detail.findViewById(R.id.tvHeaderTitle)).getText().toString());
        assertEquals("2 songs", ((TextView) detail.findViewById(R.id.tvHeaderSubtitle)).getText().toString());
        // The header picture arrives asynchronously, so assertShowsPicture polls until it matches
        // the image the server holds for Ada Lane.
        assertShowsPicture(standInPicture("ada_lane_large.png"), (ImageView) detail.findViewById(R.id.ivHeaderArtwork));
        assertEquals("Morning Light", text(songs(detail), 1, R.id.tvTitle));

        // Row 1 is Morning Light, as checked just above. The click must both load it into
        // PlaybackController and start NowPlayingActivity.
        songs(detail).getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("Morning Light", PlaybackController.getInstance().getCurrentItem().getTitle());
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void songMenuLeavesOutGoToArtist() throws Exception {
        // Opens the second artist and the menu of its first song. On an artist's own screen, Go to
        // artist is hidden while Set as ringtone stays.
        Menu menu = openSongMenu(openDetail(Host.startHome(null), 1), 0);

        assertFalse(menu.findItem(R.id.item_goto_artist).isVisible());
        assertTrue(menu.findItem(R.id.item_set_ringtone).isVisible());
    }

    @Test
    public void deletingTheOneSongAFilterShowsKeepsTheScreenForTheArtistsOtherSong() throws Exception {
        Activity detail = openDetail(Host.startHome(null), 0);
        ((EditText) detail.findViewById(R.id.editText)).setText("morning");
        Host.idle();

        openSongMenu(detail, 0);
        deleteFromMenu(detail);
        assertFalse(detail.isFinishing());
        assertEquals("1 song", subtitle(detail));
    }

    /** A header made in code has no content layout; binding it still loads its background. */
    @Test
    public void headerWithoutContentLayoutLoadsItsBackground() throws Exception {
        Activity detail = openDetail(Host.startHome(null), 0);
        // The header is built from a Context alone rather than inflated, and it is bound with the
        // metadata of the screen's own header.
        SMLHeaderView header = new SMLHeaderView(detail);

        header.bindFull(((SMLHeaderView) detail.findViewById(R.id.smlHeaderView)).getMetadata());
        ImageView background = header.findViewById(R.id.ivBackground);
        // The two Drawable objects differ, so comparing constant states checks that the same
        // resource, ic_artwork_blur, was loaded.
        assertSame(detail.getDrawable(R.drawable.ic_artwork_blur).getConstantState(),
                background.getDrawable().getConstantState());
    }

    /** A video-only artist has no artist row: the screen keeps its name, and closes with its last video. */
    @Test
    public void videoArtistKeepsItsNameAsVideosGoAndClosesWithTheLast() throws Exception {
        Activity home = Host.startHome(null);
        // Inserts two videos by Cy Video. After the two stored artists at 0 and 1, the new artist
        // is at position 2.
        for (String clip : new String[]{"one.mp4", "two.mp4"}) {
            ContentValues video = new ContentValues();
            video.put(MediaStore.Video.Media.DATA, "/sdcard/Music/" + clip);
            video.put(MediaStore.Video.Media.TITLE, clip);
            video.put(MediaStore.Video.Media.ARTIST, "Cy Video");
            home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        }
        Activity detail = openDetail(home, 2);

        // A video's menu hides Set as ringtone.
        assertFalse(openSongMenu(detail, 0).findItem(R.id.item_set_ringtone).isVisible());
        deleteFromMenu(detail);
        assertEquals("Cy Video", ((TextView) detail.findViewById(R.id.tvHeaderTitle)).getText().toString());
        // One of two videos is gone, so the count drops from 2 to 1 while the header title stays.
        assertEquals("1 song", subtitle(detail));

        openSongMenu(detail, 0);
        deleteFromMenu(detail);
        // Deleting the last video leaves nothing to show, so the activity finishes.
        assertTrue(detail.isFinishing());
    }
}
