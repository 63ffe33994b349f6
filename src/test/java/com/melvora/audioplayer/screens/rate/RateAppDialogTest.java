package com.melvora.audioplayer.screens.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.screens.setting.ui.SettingActivity;
import com.melvora.audioplayer.screens.setting.ui.SettingActivityTest;
import com.melvora.audioplayer.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {
    private Activity dialog;

    /** Opens the dialog from the Settings screen's Rate row. */
    @Before
    public void openDialog() throws Exception {
        SettingActivity settings = SettingActivityTest.openSettings().get();
        settings.findViewById(R.id.itemRate).performClick();
        dialog = Host.follow(settings);
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** Taps the given star, then "Rate now", and returns the activity intent started. */
    private Intent rate(int stars) {
        ((ViewGroup) dialog.findViewById(R.id.simpleRatingBar)).getChildAt(stars - 1).performClick();
        dialog.findViewById(R.id.rlRatenow).performClick();
        Host.idleFor(50);
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void highRatingOpensTheStorePageAndStoresTheTap() {
        assertEquals(0, Preferences.getInt("IsClickRate", 0));
        Intent store = rate(4);
        assertEquals(1, Preferences.getInt("IsClickRate", 0));
        assertEquals("market://details?id=com.melvora.audioplayer", store.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void ratingOfThreeOpensTheFeedbackMail() throws Exception {
        SettingActivityTest.installMailApp();
        Intent mail = rate(3);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Feedback on Melvora Music", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(dialog.isFinishing());
    }
}
