/*
 * Checks that media-button broadcasts drive the player. Play/pause and the headset hook toggle
 * playback, next and previous change the song, and stop ends the session. Presses made before any
 * song has played must leave the home screen usable. Every press goes through press, which
 * broadcasts one key event and then runs pending main-thread work so the next assertion sees its
 * effect.
 */
package com.melvora.audioplayer.element.coreplayer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.melvora.audioplayer.screens.player.ui.Playing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlReceiverTest {

    /**
     * Builds an ACTION_MEDIA_BUTTON intent carrying one KeyEvent, so a test can send a down and an
     * up separately.
     */
    private static void press(int action, int key) {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
        // Idling after the broadcast lets the queued handling finish before the caller asserts.
        Host.idle();
    }

    @Test
    public void mediaButtonsDriveThePlayerOncePerPress() throws Exception {
        Playing playing = Playing.start(0);
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(playing.controller.isPlaying());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(playing.controller.isPlaying());
        // A down and an up for the same next key must move one song only. The title after both is
        // the second song, not the third, which is what once per press means here.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Morning Light", playing.title());
        // Previous from the second song returns to the first.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Evening Tide", playing.title());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(playing.controller.isActive());
    }

    @Test
    public void mediaButtonsBeforeAnythingPlayedLeaveTheSongsPlayable() throws Exception {
        Activity home = Host.startHome(null);
        // With nothing started, next, previous and play/pause must not finish the home activity,
        // and must not block the first tap from playing in list order.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(home.isFinishing());
        Playing playing = Playing.tap(home, 0);
        assertEquals("Evening Tide", playing.title());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Morning Light", playing.title());
    }
}
