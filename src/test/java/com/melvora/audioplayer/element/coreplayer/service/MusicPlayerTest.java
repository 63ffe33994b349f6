/*
 * Drives the playback controller through whole queues with Robolectric's simulated media players.
 * It checks the order songs start in, what happens at the queue end, the recent-songs and
 * play-count records, and playback after ducking and after an error. Playing.run(ms) advances
 * playback and returns the titles that started, which is how each test sees order. playCount reads
 * the count straight from the history database so it can be compared before and after.
 */
package com.melvora.audioplayer.element.coreplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;
import com.melvora.audioplayer.screens.player.ui.Playing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Test
    public void threeSongsPlayInListOrderAndTheQueueEndPauses() throws Exception {
        Playing playing = Playing.start(0);
        // All three songs start in list order within 20000 ms, and once the last one ends the
        // player is paused rather than wrapping round.
        assertEquals(Arrays.asList("Evening Tide", "Morning Light", "Night Train"), playing.run(20000));
        assertFalse(playing.controller.isPlaying());
        assertEquals(9000, playing.controller.getPosition());
    }

    @Test
    public void shuffleAndRepeatAllGiveTheOrder() throws Exception {
        Playing playing = Playing.start(0);
        // Shuffle is tapped once and repeat twice; the test then expects the first song to come
        // back after the last, which is its repeat-all case.
        playing.nowPlaying.findViewById(R.id.ivShuffle).performClick();
        playing.nowPlaying.findViewById(R.id.ivRepeat).performClick();
        playing.nowPlaying.findViewById(R.id.ivRepeat).performClick();
        List<String> order = new ArrayList<>();
        order.add(playing.title());
        order.addAll(playing.upcoming());
        // Shuffle may reorder, so only the set is compared: the current title plus the upcoming
        // list must cover the three titles and nothing else.
        assertEquals(new HashSet<>(Arrays.asList("Evening Tide", "Morning Light", "Night Train")), new HashSet<>(order));

        // With repeat-all the played order is the shown order followed by its first song again,
        // e.g. [B, A, C, B].
        order.add(order.get(0));
        assertEquals(order, playing.run(20000));
    }

    @Test
    public void eachStartedSongIsRecordedAsRecentAndCounted() throws Exception {
        Playing playing = Playing.start(1);
        // Starting at index 1 makes the current song the second title and the head of the queue
        // the third; their ids are kept so counts can be compared before and after.
        String morning = playing.controller.getCurrentItem().getId();
        String night = playing.controller.getQueue().get(0).getId();
        int morningCount = playCount(morning);
        int nightCount = playCount(night);
        // Pause then play resumes the same song, which must not raise its count; run(4000) then
        // lets the next song start.
        playing.controller.pause();
        playing.controller.play();
        playing.run(4000);

        // The list returned for "2" is expected to hold the song started last ahead of the one
        // started first.
        Cursor recent = FavoritesStore.getInstance(Host.app()).querySongIds("2");
        recent.moveToFirst();
        assertEquals(night, recent.getString(0));
        recent.moveToNext();
        assertEquals(morning, recent.getString(0));
        recent.close();
        assertEquals(nightCount + 1, playCount(night));
        // Resuming starts no song.
        assertEquals(morningCount, playCount(morning));
    }

    @Test
    public void aSongDuckedWhileItLoadsAndASongPlayedAgainAfterAPlaybackErrorPlay() throws Exception {
        // A call that a MediaPlayer refuses in its state turns it to an error, as on a device.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on emulates invalid-state errors and is collected,
        // so the newest one can later be made to report an error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        Playing playing = Playing.start(0);
        // Another app's sound ducks this one while the next song loads, and ends.
        playing.controller.next();
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // The listener of the latest audio focus request is called directly, to simulate another
        // app ducking this one and then giving focus back while the next song loads.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(Collections.singletonList("Morning Light"), playing.run(1000));
        assertTrue(playing.controller.getPosition() > 0);

        // Fires an error on the newest player, the one for the current song. play must then give
        // running playback again, shown by a position above zero and isPlaying true.
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        playing.controller.play();
        playing.run(1000);
        assertTrue(playing.controller.getPosition() > 0);
        assertTrue(playing.controller.isPlaying());
    }

    private static int playCount(String songId) {
        Cursor cursor = HistoryStore.getInstance(Host.app()).getReadableDatabase()
                .rawQuery("SELECT playcount FROM play_counts WHERE songid = ?", new String[]{songId});
        // A song with no play_counts row counts as 0, so its first play makes it 1.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }
}
