/*
 * Plays a video from the Songs tab and drives its fullscreen screen. The clip is a file of 64 zero
 * bytes, and its length is given to ShadowMediaPlayer by hand. The test checks that the controls
 * start hidden, that a touch on the media area toggles them, and that play/pause and next act on
 * the shared PlaybackController. touch sends a down and an up at the same point, the pair a tap is
 * made of.
 */
package com.melvora.audioplayer.screens.player.ui;

import static com.melvora.audioplayer.screens.player.ui.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayingActivityTest {

    private static void touch(View view) {
        // Both events are at (10, 10) with time 0, so there is no movement and no delay between
        // them, which reads as a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aVideoPlaysFullscreenAndATouchShowsOrHidesTheControls() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        MediaLibrary.writeDefaultTracks(media);
        // 64 zero bytes is enough for the file to be listed, not enough to hold readable tags.
        Files.write(new File(media, "Clip.mp4").toPath(), new byte[64]);
        Activity home = Host.startHome(media);
        // The tag reader cannot read this clip; the host gives the player its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MediaLibrary.musicDir(), "Clip.mp4").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Row 0 is expected to be the clip, which the title check right after confirms.
        Playing playing = Playing.tap(home, 0);
        assertEquals("Clip", playing.title());

        playing.nowPlaying.findViewById(R.id.ivFullscreen).performClick();
        Activity full = Host.follow(playing.nowPlaying);
        ViewGroup video = full.findViewById(R.id.videoView);
        View controls = full.findViewById(R.id.middleController);
        assertTrue(video.isShown() && video.getChildAt(0) instanceof TextureView);
        // Controls start hidden, so the first touch must show them and the second hide them again.
        assertEquals(View.GONE, controls.getVisibility());
        touch(full.findViewById(R.id.itemMedia));
        assertEquals(View.VISIBLE, controls.getVisibility());

        full.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(playing.controller.isPlaying());
        full.findViewById(R.id.ivNext).performClick();
        // The track change to Evening Tide is applied only after the queued work runs.
        Host.idle();
        assertEquals("Evening Tide", text(full, R.id.tvTitle));
        touch(full.findViewById(R.id.itemMedia));
        assertEquals(View.GONE, controls.getVisibility());
    }
}
