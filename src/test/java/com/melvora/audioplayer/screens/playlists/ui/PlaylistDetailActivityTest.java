/*
 * Tests a playlist's screen and its edit screen against the playlist's member rows in the store.
 * Most tests build the playlist "Rock" through open, keep it in the rock field, and compare both
 * the rows shown and Steps.members(rock). Drags call the adapter's onItemMove directly, as the
 * touch callback would, and removing goes through each row's menu and a confirm. The last test
 * checks that a screen that has been destroyed ignores a change it had already scheduled.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.adapter.PlayingQueueAdapter;
import com.melvora.audioplayer.library.PlaylistMemberQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Host;
import standin.MediaLibrary;

/** A playlist's screen and its edit screen (PlaylistDetailEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailActivityTest {
    /**
     * The playlist made by open or by the last test, read back by the assertions.
     */
    private Album rock;

    @Test
    public void aTappedPlaylistShowsItsSongsAndPlaysTheTappedOne() throws Exception {
        Activity home = Steps.playlistsTab();
        Steps.playlist("Rock", "Night Train", "Morning Light");
        // Waits 300 ms so that the tab can show the new playlist before its row 0 is tapped.
        Host.idleFor(300);
        Steps.tap((RecyclerView) home.findViewById(R.id.rvPlaylists), 0);
        Activity detail = Host.follow(home);
        RecyclerView songs = detail.findViewById(R.id.rvTrack);
        assertEquals(Arrays.asList("Night Train", "Morning Light"), Steps.rows(songs));

        // Row 1, Morning Light, is played: the tap picks the tapped song, not the first one.
        songs.getChildAt(1).performClick();
        assertTrue(Host.follow(detail) instanceof NowPlayingActivity);
        assertEquals("Morning Light", Steps.playing());
    }

    @Test
    public void renameEditAndRemovingEachSongThroughItsMenuEmptiesAndCloses() throws Exception {
        Activity detail = open(PlaylistDetailActivity.class, "Night Train", "Morning Light");
        // The first toolbar action renames; Steps.name supplies the new name.
        Steps.action(detail, 0);
        Steps.name("Summer");
        assertEquals(Collections.singletonList("Summer"), Steps.playlistNames());
        assertEquals("Summer", ((TextView) detail.findViewById(R.id.tvHeaderTitle)).getText().toString());
        Steps.action(detail, 1);
        assertTrue(Host.follow(detail) instanceof PlaylistDetailEditActivity);

        RecyclerView songs = detail.findViewById(R.id.rvTrack);
        // Removes Night Train; the store and the list must both drop it.
        removeFirst(songs);
        assertEquals(Collections.singletonList("Morning Light"), Steps.members(rock));
        assertEquals(Collections.singletonList("Morning Light"), Steps.rows(songs));
        removeFirst(songs);
        // Removing the last song leaves the playlist empty, which closes the screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aDragKeepsTheNewOrderInTheStoreAndThePlaylistPlaysInIt() throws Exception {
        Activity edit = open(PlaylistDetailEditActivity.class, "Evening Tide", "Night Train", "Morning Light");
        // From Evening Tide, Night Train, Morning Light: moving 0 to 1 gives Night Train, Evening
        // Tide, Morning Light, and then moving 1 to 2 gives Night Train, Morning Light, Evening
        // Tide.
        drag(edit, 0, 1);
        drag(edit, 1, 2);
        List<String> order = Arrays.asList("Night Train", "Morning Light", "Evening Tide");
        assertEquals(order, Steps.members(rock));

        // A fresh detail screen reads the order back from the store, not from the edit screen.
        Activity detail = Host.open(new Intent(Host.app(), PlaylistDetailActivity.class).putExtra("kPlaylist", rock));
        RecyclerView songs = detail.findViewById(R.id.rvTrack);
        assertEquals(order, Steps.rows(songs));
        songs.getChildAt(0).performClick();
        assertEquals("Night Train", Steps.playing());
    }

    @Test
    public void underAFilterADragMovesAndATickDeletesTheShownSongs() throws Exception {
        Activity edit = open(PlaylistDetailEditActivity.class, "Evening Tide", "Night Train", "Morning Light");
        RecyclerView songs = edit.findViewById(R.id.rvTrack);
        // "ng" matches Evening Tide and Morning Light but not Night Train.
        Steps.filter(edit, "ng");
        assertEquals(Arrays.asList("Evening Tide", "Morning Light"), Steps.rows(songs));
        drag(edit, 0, 1);
        // Evening Tide is moved past Morning Light in the full order, while the hidden Night Train
        // keeps its place at the front.
        assertEquals(Arrays.asList("Night Train", "Morning Light", "Evening Tide"), Steps.members(rock));

        // After the drag the filtered rows are Morning Light, Evening Tide, so row 1 ticks Evening
        // Tide.
        songs.getChildAt(1).performClick();
        Steps.action(edit, 0);
        Steps.confirm();
        assertEquals(Arrays.asList("Night Train", "Morning Light"), Steps.members(rock));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aChangeJustBeforeLeavingNoLongerRefreshesTheClosedScreen() throws Exception {
        MediaLibrary.setUp(null);
        rock = Steps.playlist("Rock", "Night Train", "Morning Light");
        ActivityController<PlaylistDetailActivity> screen = Robolectric.buildActivity(PlaylistDetailActivity.class,
                new Intent(Host.app(), PlaylistDetailActivity.class).putExtra("kPlaylist", rock)).setup();
        RecyclerView songs = screen.get().findViewById(R.id.rvTrack);
        // A change made while the screen is open, which schedules a refresh of its list.
        PlaylistMemberQueries.addSongsToPlaylist(Host.app(), Steps.songs("Evening Tide"), rock.id);
        Host.idle();
        // Destroyed right after one idle, so the refresh is still pending when the screen goes.
        screen.pause().stop().destroy();
        Host.idleFor(300);
        // Still the first two songs after the 300 ms wait: the destroyed screen's list was not
        // refreshed with Evening Tide.
        assertEquals(2, songs.getAdapter().getItemCount());
    }

    /** Opens the screen as the app does, on a playlist "Rock" of these songs. */
    private Activity open(Class<? extends Activity> screen, String... titles) throws Exception {
        // Sets up the library with no folder of its own, as other tests do, so that Steps.playlist
        // can find the default song titles.
        MediaLibrary.setUp(null);
        rock = Steps.playlist("Rock", titles);
        return Host.open(new Intent(Host.app(), screen).putExtra("kPlaylist", rock));
    }

    private static void drag(Activity edit, int from, int to) {
        RecyclerView songs = edit.findViewById(R.id.rvTrack);
        ((PlayingQueueAdapter) songs.getAdapter()).onItemMove(from, to); // as ItemTouchCallback.onMove
        Host.idle();
    }

    private static void removeFirst(RecyclerView songs) {
        songs.getChildAt(0).findViewById(R.id.ivAccessory).performClick();
        // The remove item asks for confirmation, and the removal takes effect only after
        // Steps.confirm.
        Steps.menu(R.id.item_remove);
        Steps.confirm();
    }
}
