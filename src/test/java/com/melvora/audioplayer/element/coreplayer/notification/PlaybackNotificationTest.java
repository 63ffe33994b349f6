/*
 * Drives a playing song through its notification under Robolectric: it reads the titles from the
 * notification's inflated layout, clicks its buttons, and sends its content and delete intents.
 * The notification is fetched again through the shadow NotificationManager before every check, so
 * each assertion sees the latest posted version.
 */
package com.melvora.audioplayer.element.coreplayer.notification;

import static com.melvora.audioplayer.screens.player.ui.Playing.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.screens.home.ui.MainActivity;
import com.melvora.audioplayer.screens.player.ui.Playing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationTest {

    private static Notification shown() {
        // getNotification returns null once notification 386 has been cancelled.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(386);
    }

    /** The notification's layout as the status bar shows it. */
    private static View shownView() {
        // RemoteViews.apply inflates a fresh view on each call, so clicks reach the current
        // notification's buttons and pending intents.
        return shown().contentView.apply(Host.app(), new FrameLayout(Host.app()));
    }

    @Test
    public void showsTheSongItsButtonsActATapOpensHomeAndSwipingAwayStops() throws Exception {
        Playing playing = Playing.start(0);
        assertEquals("Evening Tide", text(shownView(), R.id.tv_title));
        assertEquals("Ada Lane", text(shownView(), R.id.tv_subtitle));

        // Pausing stops the controller and clears FLAG_ONGOING_EVENT, so the notification can then
        // be swiped away.
        shownView().findViewById(R.id.iv_play_pause).performClick();
        Host.idle();
        assertFalse(playing.controller.isPlaying());
        assertEquals(0, shown().flags & Notification.FLAG_ONGOING_EVENT);
        shownView().findViewById(R.id.iv_play_pause).performClick();
        Host.idle();
        assertTrue(playing.controller.isPlaying());
        // Next moves from the first song to the second, as the refreshed title shows.
        shownView().findViewById(R.id.iv_next).performClick();
        Host.idle();
        assertEquals("Morning Light", text(shownView(), R.id.tv_title));

        shown().contentIntent.send();
        // getNextStartedActivity returns the intent that the content intent started.
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        // The delete intent, sent when the notification is dismissed, ends the session and removes
        // notification 386.
        shown().deleteIntent.send();
        Host.idle();
        assertFalse(playing.controller.isActive());
        assertNull(shown());
    }
}
