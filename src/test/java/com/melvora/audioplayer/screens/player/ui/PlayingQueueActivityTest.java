/*
 * Checks the up-next screen against the controller's queue. It tests that the list shows the songs
 * after the current one, that a drag reorders the queue with or without a title filter, that a
 * ticked song is deleted, and that a tap plays the song tapped. Drags are simulated by calling the
 * adapter's onItemMove, as the touch helper would. filter drives every looper, because filtering
 * finishes off the main thread.
 */
package com.melvora.audioplayer.screens.player.ui;

import static com.melvora.audioplayer.screens.player.ui.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.touch.ItemMoveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayingQueueActivityTest {

    @Test
    public void listsTheUpcomingSongsWhichDragReordersDeleteRemovesAndATapPlays() throws Exception {
        Playing playing = Playing.start(0);
        playing.nowPlaying.findViewById(R.id.ivUpNext).performClick();
        Activity queue = Host.follow(playing.nowPlaying);
        RecyclerView list = queue.findViewById(R.id.rvTrack);
        // Evening Tide is playing, so only the two songs after it are listed.
        assertEquals(2, list.getChildCount());
        assertEquals("Morning Light", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Night Train", text(list.getChildAt(1), R.id.tvTitle));

        // What the list's touch helper calls while a row is dragged over the next one.
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        // Moving row 0 to 1 swaps the two songs, and the queue itself changes, not only the list.
        assertEquals(Arrays.asList("Night Train", "Morning Light"), playing.upcoming());
        // Under a title filter the dragged songs move in the queue as well.
        filter(list, "i");
        ((ItemMoveListener) list.getAdapter()).onItemMove(0, 1);
        assertEquals(Arrays.asList("Morning Light", "Night Train"), playing.upcoming());
        filter(list, "");

        // After the filter is cleared the order is Morning Light, Night Train, so row 1 ticks
        // Night Train.
        list.getChildAt(1).findViewById(R.id.chbSelect).performClick();
        ((ViewGroup) queue.findViewById(R.id.toolbarRightAction)).getChildAt(0).performClick();
        Host.idle();
        assertEquals(Collections.singletonList("Morning Light"), playing.upcoming());
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        // A tap plays the tapped song straight away; no idle is needed before the check.
        assertEquals("Morning Light", playing.title());
    }

    /** Filters the list's titles and lets the filter thread and the list finish. */
    private static void filter(RecyclerView list, String text) {
        ((Filterable) list.getAdapter()).getFilter().filter(text);
        // Filter results are posted through loopers other than the main one, so each is run before
        // the main looper updates the list.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        Host.idle();
    }
}
