/*
 * Drives the now-playing screen reached by tapping a song. Playing.start runs the app to this
 * screen, and every check reads the shared PlaybackController or the screen's views. The first
 * test moves through timing, seeking and the transport buttons in order, the second checks repeat
 * one on a 3 s song, and the third checks the menus and screens the toolbar buttons start. All
 * times are traced from the default tracks' lengths.
 */
package com.melvora.audioplayer.screens.player.ui;

import static com.melvora.audioplayer.screens.player.ui.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melvora.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    @Test
    public void showsTheSongWithItsTimesAndTheControlsAct() throws Exception {
        Playing playing = Playing.start(0);
        Activity now = playing.nowPlaying;
        // 2000 ms into Evening Tide (6 s): the start time shows 00:02 and the end time shows the
        // full 00:06.
        Host.idleFor(2000);
        assertEquals("Evening Tide", text(now, R.id.tvTitle));
        assertEquals("Ada Lane", text(now, R.id.tvSubTitle));
        assertEquals("00:02", text(now, R.id.tvTimeStart));
        assertEquals("00:06", text(now, R.id.tvTimeEnd));

        SeekBar seekBar = now.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Mirrors a user drag: the listener is told that tracking started, the progress moves, and
        // the seek happens when tracking stops.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(4000);
        drag.onStopTrackingTouch(seekBar);
        Host.idle();
        // A lower bound, since playback may already have moved past the 4000 ms seek point.
        assertTrue(playing.controller.getPosition() >= 4000);

        now.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(playing.controller.isPlaying());
        now.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(playing.controller.isPlaying());
        now.findViewById(R.id.ivNext).performClick();
        Host.idle();
        assertEquals("Morning Light", text(now, R.id.tvTitle));
        now.findViewById(R.id.ivPrevious).performClick();
        Host.idle();
        assertEquals("Evening Tide", text(now, R.id.tvTitle));
    }

    @Test
    public void repeatOneReplaysTheSong() throws Exception {
        // Row 1 is Morning Light, 3 s long.
        Playing playing = Playing.start(1);
        playing.nowPlaying.findViewById(R.id.ivRepeat).performClick();
        // 3500 ms runs past the 3 s song's end; the title unchanged with a position under 1000
        // shows it started again instead of moving on.
        Host.idleFor(3500);
        assertEquals("Morning Light", playing.title());
        assertTrue(playing.controller.getPosition() < 1000);
    }

    @Test
    public void moreUpNextAndSleepTimerOpenTheirScreens() throws Exception {
        Activity now = Playing.start(0).nowPlaying;
        ((ViewGroup) now.findViewById(R.id.toolbarRightAction)).getChildAt(0).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        now.findViewById(R.id.ivUpNext).performClick();
        assertEquals(PlayingQueueActivity.class.getName(),
                shadowOf(now).getNextStartedActivity().getComponent().getClassName());
        now.findViewById(R.id.ivSleepTimer).performClick();
        Host.idle();
        // The dialog is found by the tag of its class name, the same tag SleepTimerDialogTest
        // looks for.
        assertTrue(((FragmentActivity) now).getSupportFragmentManager()
                .findFragmentByTag(SleepTimerDialog.class.getName()) instanceof SleepTimerDialog);
        // Fullscreen is for videos: FullscreenPlayingActivityTest.
        assertEquals(View.GONE, now.findViewById(R.id.ivFullscreen).getVisibility());
    }
}
