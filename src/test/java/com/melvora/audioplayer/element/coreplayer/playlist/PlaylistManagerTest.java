/*
 * Exercises PlaylistManager with a real MediaPlaybackEngine on Robolectric's MediaPlayer shadow,
 * using four one-second tracks A to D. Playback moves on by driving the main looper: idle runs
 * posted work, while finishTrack advances the clock 1000 ms so the track ends and the manager
 * picks the next one by its repeat and shuffle modes. setUp builds a fresh manager for each test,
 * so modes set in one test never carry into another.
 */
package com.melvora.audioplayer.element.coreplayer.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.media.MediaPlaybackEngine;
import com.melvora.audioplayer.element.coreplayer.presenter.PlayerPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private PlaylistManager manager;
    private ArrayList<PlaybackItem> items;

    @Before
    public void setUp() {
        items = new ArrayList<>();
        for (String id : new String[]{"A", "B", "C", "D"}) {
            PlaybackItem item = new PlaybackItem();
            item.setId(id);
            item.setPath("/music/" + id + ".mp3");
            // ShadowMediaPlayer refuses a data source it has no media info for; this registers
            // each path with a duration of 1000 ms and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            items.add(item);
        }
        manager = new PlaylistManager(new MediaPlaybackEngine(RuntimeEnvironment.getApplication()));
    }

    private String current() {
        return manager.getCurrentTrack().getId();
    }

    /** Plays the current track to its end, so the manager advances by itself. */
    private void finishTrack() {
        // 1000 ms matches the duration registered in setUp; a shorter idle would leave the track
        // still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void chosenTrackPlaysFirstAndUserMovesWrap() {
        // Index 2 picks C as the first track.
        manager.setPlaylist(items, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", current());
        assertEquals(0, manager.getPlayerState());
        // Unshuffled, the rest follow from the chosen one on: D, then A and B.
        manager.next();
        assertEquals("D", current());
        // From D, three more nexts go to A, then B, then back to C, so next wraps past the end of
        // the list.
        manager.next();
        manager.next();
        manager.next();
        assertEquals("C", current());
        // previous at C leaves C current rather than stepping back to B.
        manager.previous();
        assertEquals("C", current());
    }

    @Test
    public void endOfTrackFollowsRepeatMode() {
        manager.setPlaylist(items, 0, 0);
        // In the default mode, A finishes and B follows.
        finishTrack();
        assertEquals("B", current());

        // With mode 2, B finishing leaves B current.
        manager.setRepeatMode(2);
        finishTrack();
        assertEquals("B", current());

        // With mode 1, B, C and D finish and playback wraps round to A.
        manager.setRepeatMode(1);
        finishTrack();
        finishTrack();
        finishTrack();
        assertEquals("A", current());

        // With mode 0, A, B and C finish to reach D; finishing D keeps D current and turns the
        // state to 1, so there is no wrap.
        manager.setRepeatMode(0);
        finishTrack();
        finishTrack();
        finishTrack();
        assertEquals("D", current());
        finishTrack();
        assertEquals("D", current());
        assertEquals(1, manager.getPlayerState());
    }

    @Test
    public void thePresenterSeeksThePlayingTrack() {
        manager.setPlaylist(items, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The view is a PlayerView lambda whose setPresenter does nothing, so only the presenter's
        // seek path is tested; 500 is halfway into the 1000 ms track.
        new PlayerPresenter(manager, presenter -> { }).seekTo(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, manager.getPosition());
        // The seek leaves the shuffle mode at 0.
        assertEquals(0, manager.getShuffleMode());
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndTheRest() {
        // Shuffle may be switched before anything plays.
        manager.setShuffleMode(1);
        manager.setPlaylist(items, 1, 1);
        assertEquals("B", current());
        // Shuffled order is random, so only the set of upcoming ids is compared.
        HashSet<String> upcoming = new HashSet<>();
        for (PlaybackItem item : manager.getUpcomingTracks()) {
            upcoming.add(item.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList("A", "C", "D")), upcoming);
        // A reordered queue comes back as new items of the same ids, as the controller builds them.
        ArrayList<PlaybackItem> reordered = new ArrayList<>();
        for (String id : new String[]{"A", "D", "C"}) {
            PlaybackItem item = new PlaybackItem();
            item.setId(id);
            reordered.add(item);
        }
        manager.replaceUpcoming(reordered);
        assertFalse(new PlaybackItem().equals(reordered.get(0)));

        // Turning shuffle off keeps B current and puts the upcoming tracks back in list order
        // after B, which gives C, D, A rather than the A, D, C order passed to replaceUpcoming.
        manager.setShuffleMode(0);
        assertEquals("B", current());
        ArrayList<String> order = new ArrayList<>();
        for (PlaybackItem item : manager.getUpcomingTracks()) {
            order.add(item.getId());
        }
        assertEquals(Arrays.asList("C", "D", "A"), order);
        assertNotEquals(-1, manager.getPlayerState());
    }
}
