/*
 * Walks the app's first launch as a user: the splash screen leads to the home screen, which leads
 * to the permission screen, whose OK button asks for storage access. Both tests share that setup
 * and differ only in the answer. Allowing returns to a home screen with five tabs and the store's
 * songs. Refusing and then going back makes the home screen finish.
 */
package com.melvora.audioplayer.screens.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.screens.permission.AskPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Activity home;
    private Activity ask;

    @Before
    public void launch() throws Exception {
        // Null is passed here, where other tests pass a folder, so the library is set up without a
        // directory of their own.
        MediaLibrary.setUp(null);
        Activity splash = Host.launch();
        home = Host.follow(splash);
        ask = Host.follow(home);
        // OK starts the system permission request; each test then gives its own answer.
        ask.findViewById(R.id.imgButtonOK).performClick();
    }

    @Test
    public void allowingStorageShowsTheFiveTabsWithTheStoreSongs() {
        assertTrue(home instanceof MainActivity);
        assertTrue(ask instanceof AskPermission);
        Host.answerPermissions(ask, true);
        // The permission screen's result must be delivered back to home before the tabs are
        // checked.
        Host.returnResult(ask, home);

        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigation);
        assertEquals(5, tabs.getMenu().size());
        tabs.setSelectedItemId(R.id.tabTrack);
        Host.idle();
        RecyclerView songs = home.findViewById(R.id.songFragment).findViewById(R.id.rvTrack);
        // Counts adapter items, not laid-out rows, so the 3 holds whatever the screen height.
        assertEquals(3, songs.getAdapter().getItemCount());
    }

    @Test
    public void refusingStorageFinishesTheApp() {
        Host.answerPermissions(ask, false);
        // Back after the refusal is what sends the result that finishes home.
        ask.onBackPressed();
        Host.returnResult(ask, home);
        assertTrue(home.isFinishing());
    }
}
