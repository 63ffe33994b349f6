/*
 * Tests the settings screen as it is reached through the UI. openSettings starts home, switches to
 * the Playlists tab, clicks the second right toolbar icon, checks that SettingActivity was
 * started, and builds it from that same intent. It then clears the started-activity record, so
 * each test's tap() sees only what its own row starts. The tests cover the equalizer's delayed,
 * offline and cancelled opening, the page links, feedback mail with and without a mail app,
 * sharing, rating and the back icon.
 */
package com.melvora.audioplayer.screens.setting.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.screens.playlists.ui.PlaylistsFragment;
import com.melvora.audioplayer.screens.rate.RateAppDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Every equalizer intent must carry this data string.
     */
    private static final String EQUALIZER = "http://eq.app-site.example/openEqual";
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        controller = openSettings();
        settings = controller.get();
    }

    /** Starts the app, opens the Playlists tab and taps its toolbar's Settings icon. */
    public static ActivityController<SettingActivity> openSettings() throws Exception {
        Activity home = Host.startHome(null);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.tabPlaylist);
        Host.idle();
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistsFragment) {
                ViewGroup actions = fragment.getView().findViewById(R.id.smlToolbarView).findViewById(R.id.toolbarRightAction);
                actions.getChildAt(1).performClick();
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent home sent, so it gets the same extras, and setup()
        // takes it through the create, start and resume steps.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        Host.idle();
        // After this clear, tap() returns null unless the tapped row itself started an activity.
        shadowOf(Host.app()).clearNextStartedActivities();
        return controller;
    }

    /** Taps a row and returns the activity intent started last, or null. */
    private Intent tap(int row) {
        settings.findViewById(row).performClick();
        Host.idle();
        // getNextStartedActivity removes the intent it returns, so repeated calls each see a new
        // one and return null once none are left.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    /** Installs an app that handles mailto: addresses. */
    public static void installMailApp() throws Exception {
        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");
        // addActivityIfNotPresent leaves an existing entry alone, so calling installMailApp twice
        // does no harm.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        // Implicit activity intents carry CATEGORY_DEFAULT, so a filter without it would not match
        // the feedback intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    @Test
    public void equalizerOpensWhenTheAdGateBroadcastsTwoSecondsLater() {
        // Precondition: the user is not pro, which sends the tap through the ad gate.
        assertFalse(LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro());
        assertNull(tap(R.id.itemEqualizer));
        // Nothing starts at 1999 ms and the intent starts at 2000 ms, which pins the delay after
        // the tap to exactly 2 s.
        Host.idleFor(1999);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        Host.idleFor(1);
        assertEquals(EQUALIZER, shadowOf(Host.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void equalizerOpensAtOnceOffline() {
        ConnectivityManager network = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network counts as offline, and then the equalizer opens without the 2 s
        // wait.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(EQUALIZER, tap(R.id.itemEqualizer).getDataString());
    }

    @Test
    public void closedScreenNoLongerOpensTheEqualizer() {
        tap(R.id.itemEqualizer);
        // Destroying the screen inside the 2 s window, then idling the full 2000 ms, shows that
        // the pending open is dropped along with the screen.
        controller.pause().stop().destroy();
        Host.idleFor(2000);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheRatingDialog() {
        // The rating dialog is started as its own activity, so it shows up as a started intent.
        assertEquals(RateAppDialog.class.getName(), tap(R.id.itemRate).getComponent().getClassName());
    }

    @Test
    public void licencePolicyAndTermsOpenTheirPages() {
        assertEquals("https://app-site.example/license.html", tap(R.id.itemLicence).getDataString());
        assertEquals("https://app-site.example/privacypolicy.html", tap(R.id.itemPolicy).getDataString());
        Intent terms = tap(R.id.itemTerm);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://app-site.example/tos.html", terms.getDataString());
    }

    @Test
    public void feedbackMailsTheContactAddress() throws Exception {
        installMailApp();
        Intent mail = tap(R.id.itemFeedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data holds only the mailto scheme; the address travels in EXTRA_EMAIL.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"support@app-site.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback on Melvora Music", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the failure message. It must contain the app name followed by a space, the
        // Android release ending a line, and finish with the manufacturer and model.
        assertTrue(body, body.contains("Melvora Music ") && body.contains("Android " + Build.VERSION.RELEASE + "\n")
                && body.endsWith(Build.MANUFACTURER + " " + Build.MODEL));
    }

    @Test
    public void feedbackWithoutMailAppShowsToast() {
        // Without a mail app nothing starts, and a toast reports it instead.
        assertNull(tap(R.id.itemFeedback));
        assertEquals("No mail app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheStorePage() {
        Intent chooser = tap(R.id.itemShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.melvora.audioplayer", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheScreen() {
        ViewGroup left = settings.findViewById(R.id.smlToolbarView).findViewById(R.id.toolbarLeftAction);
        // The first icon of the left action row acts as back and finishes the activity.
        left.getChildAt(0).performClick();
        assertTrue(settings.isFinishing());
    }
}
