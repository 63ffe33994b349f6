/*
 * Checks the Folders tab against a library written to disk: which folders it lists and with what
 * path, what a tapped folder carries, and how a rescan empties and refills the list. Every test
 * starts from start(), which adds one extra track and then opens the tab on the shared library
 * through FolderScreens. The assertions read only the rows the list has laid out, and folderNames
 * sorts them so that row order never matters. Time is driven by Host.idle and Host.idleFor, and
 * the rescan tests wait a fixed span after each click before they check the list or the dialog.
 */
package com.melvora.audioplayer.screens.folder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.model.MediaFolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Host;
import standin.MediaLibrary;

/**
 * The h1000dp qualifier gives a tall screen. FolderScreens.titles reads only the rows laid out as
 * children of the list, so a short screen could leave folders out of every assertion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FolderListFragmentTest {
    /**
     * A fresh root for each test, which FolderScreens.library fills before the app starts.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Activity home;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // A file the media store has never seen: the tab walks the storage, not the store.
        MediaLibrary.writeTrack(FolderScreens.mkdir(MediaLibrary.musicDir(), "Loose"), "Iris", "Ivy", "Six", 1, 3);
        // The library must be on disk before the app starts, because the first listing happens as
        // the tab opens.
        home = FolderScreens.startOnFolderTab(FolderScreens.library(temp.getRoot()));
        list = home.findViewById(R.id.rvFolder);
    }

    /**
     * Sorted so that the tests compare the set of folder names, not the order the tab shows them
     * in.
     */
    private List<String> folderNames() {
        List<String> names = FolderScreens.titles(list);
        Collections.sort(names);
        return names;
    }

    @Test
    public void tabListsEachFolderHoldingAudioOrVideoWithItsNameAndPath() {
        // Docs holds only a text file; Rock/Live, Hidden and Loose count as folders of their own.
        assertEquals(Arrays.asList("Clips", "Hidden", "Live", "Loose", "Mixed", "Rock", "Rock2"), folderNames());
        // The subtitle is expected under MediaLibrary.musicDir(), not under the temp root that
        // library() wrote into.
        TextView path = FolderScreens.row(list, "Live").findViewById(R.id.tvSubTitle);
        assertEquals(new File(MediaLibrary.musicDir(), "Rock/Live").getPath(), path.getText().toString());
    }

    @Test
    public void rescanClearsTheListAndReloadsItWithTheNewFilesScannedIntoTheStore() throws Exception {
        ViewGroup toolbarActions = ((View) list.getParent()).findViewById(R.id.toolbarLeftAction);
        toolbarActions.getChildAt(0).performClick();
        Host.idle();
        // Zero rows right after the click and one idle: the list is cleared before the rescan
        // brings anything back.
        assertEquals(0, FolderScreens.titles(list).size());

        // New is created only after the list was cleared, so its row can come only from the
        // reload.
        MediaLibrary.writeTrack(FolderScreens.mkdir(MediaLibrary.musicDir(), "New"), "Jade", "Joy", "Seven", 1, 3);
        // Waits 6000 + 500 = 6500 ms of run time before checking the refilled list.
        Host.idleFor(6000 + 500);
        assertEquals(Arrays.asList("Clips", "Hidden", "Live", "Loose", "Mixed", "New", "Rock", "Rock2"), folderNames());
        assertEquals(Arrays.asList("Jade"), FolderScreens.titles((RecyclerView) FolderScreens.openFolder(home, "New").findViewById(R.id.rvTrack)));
        // Rock still lists only Alpha, Beta and Carol: Echo in Rock/Live belongs to its own
        // folder, not to Rock.
        assertEquals(Arrays.asList("Alpha", "Beta", "Carol"), FolderScreens.titles((RecyclerView) FolderScreens.openFolder(home, "Rock").findViewById(R.id.rvTrack)));
    }

    @Test
    public void tappedFolderCarriesTheCountOfItsSongs() {
        Host.tap(list, FolderScreens.row(list, "Rock"));
        MediaFolder rock = shadowOf(home).getNextStartedActivity().getParcelableExtra("kFolderlist");
        // 3 counts Alpha, Beta and Carol; Echo, which sits in Rock/Live, is not part of Rock's
        // count.
        assertEquals(3, rock.count);
    }

    /** A track change during the rescan, then the screen recreated during a second rescan. */
    @Test
    public void rescanDialogClosesWhenATrackChangeArrivesAndWhenTheScreenGoes() {
        ViewGroup toolbarActions = ((View) list.getParent()).findViewById(R.id.toolbarLeftAction);
        toolbarActions.getChildAt(0).performClick();
        // Kept so that the same dialog can be checked after the broadcast, whatever else is shown
        // later.
        Dialog scanning = ShadowDialog.getLatestDialog();
        Host.idleFor(1000);
        // The track change arrives 1000 ms into the rescan; after the further 5000 ms wait the
        // dialog must be closed.
        ReceiverUtils.TrackNotifier.sendTrackRemoved(home, 1);
        Host.idleFor(5000);
        assertFalse(scanning.isShowing());

        Host.idleFor(500);
        toolbarActions.getChildAt(0).performClick();
        // The second rescan's dialog, which must close when the screen is recreated, not when the
        // rescan ends.
        scanning = ShadowDialog.getLatestDialog();
        home.recreate();
        Host.idle();
        assertFalse(scanning.isShowing());
        // Lets the work the second click started run out before the test ends.
        Host.idleFor(6000 + 500);
    }

    /** The tab asks again for the storage permission it lost; Allow lists the folders anew. */
    @Test
    public void allowingTheStoragePermissionTheTabAskedForReloadsTheFolders() throws Exception {
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A track change while the permission is denied makes the tab reload, and that reload is
        // what asks for the permission again.
        ReceiverUtils.TrackNotifier.sendTrackRemoved(home, 1);
        Host.idleFor(500);
        // Written after the denial, so New appearing after Allow shows that the folders were
        // listed anew.
        MediaLibrary.writeTrack(FolderScreens.mkdir(MediaLibrary.musicDir(), "New"), "Jade", "Joy", "Seven", 1, 3);

        Host.answerPermissions(home, true);
        assertEquals(Arrays.asList("Clips", "Hidden", "Live", "Loose", "Mixed", "New", "Rock", "Rock2"), folderNames());
    }
}
