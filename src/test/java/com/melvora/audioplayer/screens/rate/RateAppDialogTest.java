/*
 * Checks what the rating dialog's "Rate now" starts for each star count. Four or five stars open
 * the store's market: page, or show a toast when no app handles it. Three stars open the feedback
 * mail. In every case the dialog finishes. Setup opens the dialog from Settings and clears the
 * started-activity queue, so each test reads only the intent its rating fired.
 */
package com.melvora.audioplayer.screens.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.screens.setting.ui.SettingActivity;
import com.melvora.audioplayer.screens.setting.ui.SettingActivityTest;
import com.melvora.audioplayer.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {
    /**
     * The rating dialog runs as an Activity, so tests can check isFinishing on it.
     */
    private Activity dialog;

    /** Opens the dialog from the Settings screen's Rate row. */
    @Before
    public void openDialog() throws Exception {
        SettingActivity settings = SettingActivityTest.openSettings().get();
        settings.findViewById(R.id.itemRate).performClick();
        dialog = Host.follow(settings);
        // Removes the dialog's own start from the queue, so rate() returns only what "Rate now"
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** Taps the given star, then "Rate now", and returns the activity intent started. */
    private Intent rate(int stars) {
        ((ViewGroup) dialog.findViewById(R.id.simpleRatingBar)).getChildAt(stars - 1).performClick();
        // The star's child index is stars - 1, so rate(4) taps the fourth star.
        dialog.findViewById(R.id.rlRatenow).performClick();
        // A short idle lets the click's work start the activity before the queue is read.
        Host.idleFor(50);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /** Installs an app that opens market: links, as a device's store app does. */
    private static void installStoreApp() {
        // Adds an activity with a VIEW/DEFAULT filter on the market scheme, so the package manager
        // resolves market: intents to it.
        ComponentName store = new ComponentName("store.example", "store.example.Details");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    @Test
    public void highRatingOpensTheStorePageAndStoresTheTap() {
        installStoreApp();
        // IsClickRate starts at 0, and a high rating's tap sets it to 1.
        assertEquals(0, Preferences.getInt("IsClickRate", 0));
        Intent store = rate(4);
        assertEquals(1, Preferences.getInt("IsClickRate", 0));
        // The store link names the app's own package id.
        assertEquals("market://details?id=com.melvora.audioplayer", store.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void highRatingWithoutAStoreAppShowsAToastAndCloses() {
        // With no market handler installed, the start throws here. So no intent is recorded
        // (null), and the dialog shows the toast and still finishes.
        shadowOf(Host.app()).checkActivities(true); // as a device, startActivity throws when no app matches
        assertNull(rate(5));
        assertEquals("No store app is installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void ratingOfThreeOpensTheFeedbackMail() throws Exception {
        SettingActivityTest.installMailApp();
        // Three stars go to mail rather than the store: the data is a bare mailto: and the subject
        // rides in EXTRA_SUBJECT.
        Intent mail = rate(3);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Feedback on Melvora Music", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(dialog.isFinishing());
    }
}
