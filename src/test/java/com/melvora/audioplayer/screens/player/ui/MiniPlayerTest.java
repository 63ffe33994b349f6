/*
 * Starts the first default song and checks the mini player on the home screen. It checks the
 * title, the artist and the progress, then that next, previous and play/pause act on the shared
 * controller, and that a tap on the mini player opens NowPlayingActivity. Times come from Evening
 * Tide's 6 s length.
 */
package com.melvora.audioplayer.screens.player.ui;

import static com.melvora.audioplayer.screens.player.ui.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;

import com.melvora.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {

    @Test
    public void showsTheSongAndItsProgressAndItsButtonsAct() throws Exception {
        Playing playing = Playing.start(0);
        // After 2000 ms of playback the progress is checked against a lower bound of 1500, not an
        // exact value.
        Host.idleFor(2000);
        View mini = playing.home.findViewById(R.id.miniPlayer);
        ProgressBar progress = mini.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Evening Tide", text(mini, R.id.tvTitle));
        assertEquals("Ada Lane", text(mini, R.id.tvArtist));
        // Max is the track length in ms: Evening Tide runs 6 s, so 6000.
        assertEquals(6000, progress.getMax());
        assertTrue(progress.getProgress() >= 1500);

        mini.findViewById(R.id.ivNext).performClick();
        Host.idle();
        assertEquals("Morning Light", text(mini, R.id.tvTitle));
        mini.findViewById(R.id.ivPrevious).performClick();
        Host.idle();
        assertEquals("Evening Tide", text(mini, R.id.tvTitle));
        mini.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(playing.controller.isPlaying());

        // A click on the whole mini player, not on one of its buttons.
        mini.performClick();
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(playing.home).getNextStartedActivity().getComponent().getClassName());
    }
}
