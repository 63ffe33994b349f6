/*
 * Drives the Playlists tab under Robolectric and checks what the tab shows, what the media store
 * holds and what playback plays. Each test starts from Steps.playlistsTab, which opens home and
 * selects the tab. Tests then write playlists straight to the store through Steps, or tap views,
 * and read the visible rows. Screens refresh about 200 ms after a store change, so the tests idle
 * 300 ms before reading rows. The helpers below open a tile's screen and play a tapped song there.
 * dated rewrites DATE_ADDED so date sorting runs on known input. The only state the tests share is
 * the two fields set in start.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.setting.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Host;

/** The Playlists tab, its create dialog, its Edit screen and its three smart playlists. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {
    /**
     * Home activity with the Playlists tab selected, rebuilt before every test.
     */
    private Activity home;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        home = Steps.playlistsTab();
        // Steps.rows reads only attached child views, so assertions on this list see the rows laid
        // out, not the adapter's whole data.
        list = home.findViewById(R.id.rvPlaylists);
    }

    @Test
    public void tabListsPlaylistsWithCountsFiltersAndSortsByNameOrDate() {
        // Dates 2000 and 1000 make Rock newer than Jazz, and Rock comes first below, so the tab's
        // first order puts the newer playlist on top.
        dated(Steps.playlist("Rock", "Night Train", "Evening Tide"), 2000);
        dated(Steps.playlist("Jazz", "Morning Light"), 1000);
        Host.idleFor(300);
        assertEquals(Arrays.asList("Rock", "Jazz"), Steps.rows(list));
        // Rock holds two songs, so its subtitle takes the plural form "2 songs".
        assertEquals("2 songs", text(list.getChildAt(0).findViewById(R.id.tvSubTitle)));

        // "ja" matches "Jazz" despite the capital J, so the filter ignores case.
        Steps.filter(home, "ja");
        assertEquals(Collections.singletonList("Jazz"), Steps.rows(list));
        // Clearing the filter first brings every row back; otherwise the name sort would be
        // checked on a single row.
        Steps.filter(home, "");
        sort(R.id.item_name);
        assertEquals(Arrays.asList("Jazz", "Rock"), Steps.rows(list));
        // Tango gets the newest date (3000) and no songs, so the date sort gives 3000, 2000, 1000
        // = Tango, Rock, Jazz, the reverse of the name order just set.
        dated(Steps.playlist("Tango"), 3000);
        Host.idleFor(300);
        sort(R.id.item_date);
        assertEquals(Arrays.asList("Tango", "Rock", "Jazz"), Steps.rows(list));
    }

    @Test
    public void plusAddsANewNameOnlyAndABlankNameShowsTheToast() {
        // The create button opens the name dialog that Steps.name fills in.
        home.findViewById(R.id.ivPlaylistCreate).performClick();
        // Three spaces count as blank: the toast appears and the dialog stays open, so the next
        // name goes into the same dialog.
        Dialog dialog = Steps.name("   ");
        assertEquals("Playlist name should not be blank!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Steps.name("Road Trip");
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("Road Trip"), Steps.rows(list));

        // A second create with the same name leaves one "Road Trip" in the store, so a duplicate
        // name adds nothing.
        home.findViewById(R.id.ivPlaylistCreate).performClick();
        Steps.name("Road Trip");
        assertEquals(Collections.singletonList("Road Trip"), Steps.playlistNames());
    }

    @Test
    public void settingsOpensAndEditDeletesThePlaylistsTickedOrAllSelectedUnderAFilter() {
        // Toolbar action 1 opens Settings; action 0, used below, opens the Edit screen.
        Steps.action(home, 1);
        assertTrue(Host.follow(home) instanceof SettingActivity);
        Steps.playlist("Rock", "Night Train");
        Steps.playlist("Jazz");
        Steps.playlist("Pop");
        Host.idleFor(300);
        Steps.action(home, 0);
        Activity edit = Host.follow(home);
        RecyclerView playlists = edit.findViewById(R.id.rvPlaylist);
        // "o" matches Pop and Rock but not Jazz, and the Edit screen lists the matches by name,
        // Pop before Rock.
        Steps.filter(edit, "o");
        assertEquals(Arrays.asList("Pop", "Rock"), Steps.rows(playlists));
        // Ticking row 0 selects Pop alone, so the confirmed delete leaves Jazz and Rock in the
        // store.
        playlists.getChildAt(0).performClick();
        edit.findViewById(R.id.ivDelete).performClick();
        Steps.confirm();
        assertEquals(Arrays.asList("Jazz", "Rock"), Steps.playlistNames());

        // Under "ro" only Rock shows, so select-all ticks Rock and nothing else; Jazz, hidden by
        // the filter, survives the delete.
        Steps.filter(edit, "ro");
        edit.findViewById(R.id.ivSelectAll).performClick();
        edit.findViewById(R.id.ivDelete).performClick();
        Steps.confirm();
        assertEquals(Collections.singletonList("Jazz"), Steps.playlistNames());
    }

    @Test
    public void tilesCountWhatWasAddedAndPlayedAndTheirScreensPlayATappedSong() {
        // Before anything plays, Recently Added counts the three default songs and Recently Played
        // counts none.
        assertEquals("3 songs", text(home.findViewById(R.id.tvRecentlyAddedDescription)));
        assertEquals("No songs", text(home.findViewById(R.id.tvRecentlyPlayedDescription)));
        Activity added = open(R.id.itemRecentlyAdded);
        List<String> songs = rows(added);
        assertEquals(3, songs.size());
        // Row 1 of Recently Added must be the song that playback then holds as its current item.
        assertEquals(songs.get(1), playFrom(added, 1));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The played count on the tiles updates only after a pause and resume of home. One play
        // gives "1 song" on both played tiles.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home); // back on the tab
        Host.idle();
        assertEquals("1 song", text(home.findViewById(R.id.tvRecentlyPlayedDescription)));
        assertEquals("1 song", text(home.findViewById(R.id.tvMostPlayedDescription)));
        // The one played song is row 0 on both Recently Played and Most Played.
        assertEquals(songs.get(1), playFrom(open(R.id.itemRecentlyPlayed), 0));
        assertEquals(songs.get(1), playFrom(open(R.id.itemMostPlayed), 0));
    }

    @Test
    public void recentlyPlayedIsNewestFirstAndItsMenuRemovesASongAndMostPlayedMostCountedFirst() {
        // Night Train plays twice, then Morning Light once. The idle after each play lets that
        // play be recorded before the next one starts.
        for (String title : new String[]{"Night Train", "Night Train", "Morning Light"}) {
            PlaybackController.getInstance().play(Steps.songs(title), 0, false, "test");
            Host.idle();
        }
        Activity played = open(R.id.itemRecentlyPlayed);
        // Recently Played shows each song once, newest first, so Morning Light, played last,
        // leads.
        assertEquals(Arrays.asList("Morning Light", "Night Train"), rows(played));
        ((RecyclerView) played.findViewById(R.id.rvTrack)).getChildAt(0).findViewById(R.id.ivAccessory).performClick();
        // The row's accessory opens a popup whose Remove item is visible here. Choosing it and
        // confirming drops Morning Light from the store's recent songs.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item_remove).isVisible());
        Steps.menu(R.id.item_remove);
        Steps.confirm();
        assertEquals(Collections.singletonList("Night Train"), Steps.titles(SongLoader.loadRecentSongs(Host.app())));
        // Most Played orders by play count, so Night Train (2) comes before Morning Light (1).
        // Removing Morning Light from Recently Played left its count intact.
        assertEquals(Arrays.asList("Night Train", "Morning Light"), rows(open(R.id.itemMostPlayed)));
    }

    @Test
    public void aChangeJustBeforeTheHomeScreenClosesDoesNotCrashIt() {
        // The new playlist queues a refresh about 200 ms out. Home is then paused, stopped and
        // destroyed, and only afterwards does the 300 ms idle run that refresh. The test passes if
        // nothing throws.
        Steps.playlist("Rock", "Night Train");
        Host.idle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnDestroy(home);
        Host.idleFor(300);
    }

    /**
     * Opens the sort popup through the first child of firstActionView, then picks the item with
     * Steps.menu.
     */
    private void sort(int itemId) {
        ((ViewGroup) home.findViewById(R.id.firstActionView)).getChildAt(0).performClick();
        Steps.menu(itemId);
    }

    /**
     * Taps a tile on the tab and returns the activity that the tap started.
     */
    private Activity open(int tile) {
        home.findViewById(tile).performClick();
        return Host.follow(home);
    }

    /**
     * Reads the rows of a tile screen's track list, rvTrack.
     */
    private static List<String> rows(Activity screen) {
        return Steps.rows((RecyclerView) screen.findViewById(R.id.rvTrack));
    }

    /** Taps a song of the screen's list; returns what NowPlayingActivity then plays. */
    private static String playFrom(Activity screen, int row) {
        ((RecyclerView) screen.findViewById(R.id.rvTrack)).getChildAt(row).performClick();
        // The tap must start NowPlayingActivity; Steps.playing then reads the title from the
        // PlaybackController singleton.
        assertTrue(Host.follow(screen) instanceof NowPlayingActivity);
        return Steps.playing();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Sets when the playlist was made, in seconds. */
    private static void dated(Album playlist, long dateAdded) {
        // Only the playlist row whose _ID matches is updated. The values are seconds, and the
        // tests use them only for their relative order.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, dateAdded);
        Host.app().getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlist.id)});
    }
}
