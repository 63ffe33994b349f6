/*
 * Tests the sleep timer through its dialog on the now-playing screen. startTimer starts playback
 * with repeat all, sets hours and minutes, starts the timer and returns the dialog view, after
 * 2000 ms have passed. One test stops the timer and checks that it no longer stops playback. The
 * other lets it run out with the dialog closed and checks that playback stops on time.
 */
package com.melvora.audioplayer.screens.player.ui;

import static com.melvora.audioplayer.screens.player.ui.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.NumberPicker;

import com.melvora.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {
    /**
     * Set by startTimer and read later by the test that called it.
     */
    private Playing playing;

    /** Plays with repeat all, so that only the timer ends playback, and starts the timer. */
    private View startTimer(int hours, int minutes) throws Exception {
        playing = Playing.start(0);
        // Repeat mode 1, the repeat all the method comment names.
        playing.controller.setRepeatMode(1);
        playing.nowPlaying.findViewById(R.id.ivSleepTimer).performClick();
        Host.idle();
        // Found by the class-name tag; getView() is the dialog's own layout.
        View dialog = ((DialogFragment) ((FragmentActivity) playing.nowPlaying).getSupportFragmentManager()
                .findFragmentByTag(SleepTimerDialog.class.getName())).getView();
        ((NumberPicker) dialog.findViewById(R.id.npHours)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.npMinute)).setValue(minutes);
        dialog.findViewById(R.id.tvOK).performClick();
        // Robolectric would hand a tick sent before a close to the gone receiver; a device drops it.
        Host.idleFor(2000);
        return dialog;
    }

    @Test
    public void theRemainingTimeCountsDownAndStopCancels() throws Exception {
        View dialog = startTimer(1, 2);
        // 1 h 2 min is 3720 s; 2 s later 3718 s remain, shown as 01:01:58.
        assertEquals("01:01:58", text(dialog, R.id.tvTimer));
        assertEquals("Stop", text(dialog, R.id.tvOK));

        dialog.findViewById(R.id.tvOK).performClick();
        assertEquals("Start", text(dialog, R.id.tvOK));
        // A stopped timer shows zero and offers Start again.
        assertEquals("00:00:00", text(dialog, R.id.tvTimer));
        // Paused, the player stays loaded unless the timer stops it; the hour passes quickly.
        playing.controller.pause();
        // 3720000 ms is the full 1 h 2 min that was set. If the stopped timer still fired, the
        // player would no longer be active here.
        Host.idleFor(3720000);
        assertTrue(playing.controller.isActive());
    }

    @Test
    public void atZeroPlaybackStopsAlsoWithTheDialogClosed() throws Exception {
        startTimer(0, 1).findViewById(R.id.ivClose).performClick();
        // The 1 min timer plus the 2000 ms in startTimer puts this at 59 s: still playing.
        Host.idleFor(57000);
        assertTrue(playing.controller.isPlaying());
        // 2000 ms more reaches 61 s, past the 60 s mark, so playback must have stopped.
        Host.idleFor(2000);
        assertFalse(playing.controller.isActive());

        // The ended timer no longer counts as running: opened again, the dialog offers a start.
        playing.nowPlaying.findViewById(R.id.ivSleepTimer).performClick();
        Host.idle();
        View dialog = ((DialogFragment) ((FragmentActivity) playing.nowPlaying).getSupportFragmentManager()
                .findFragmentByTag(SleepTimerDialog.class.getName())).getView();
        assertEquals("Start", text(dialog, R.id.tvOK));
    }
}
