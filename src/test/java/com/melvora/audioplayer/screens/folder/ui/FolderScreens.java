/*
 * Shared fixture and user steps for the folder tests. library writes a fixed tree of tracks, a
 * hidden folder, a video and a text file. startOnFolderTab makes background tasks run inline and
 * then opens the Folders tab. The row helpers find rows by their title and tap them through
 * Host.tap, because the lists take taps through a touch listener. titles and row read only the
 * rows the list has laid out, so rows that are scrolled away are invisible to them.
 */
package com.melvora.audioplayer.screens.folder.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvora.audioplayer.R;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.MediaLibrary;

/**
 * The library the folder tests share, the app's start on it up to the Folders tab, and a user's
 * taps on list rows (the lists take taps through a touch listener, not click listeners).
 */
final class FolderScreens {

    /**
     * Static helpers only; never instantiated.
     */
    private FolderScreens() {
    }

    /**
     * Writes the library into dir: Rock (Alpha 3 s, Beta 9 s by Ann, Carol 6 s by Cleo), its
     * subfolder Rock/Live (Echo), Rock2 (Gamma), Hidden under ".nomedia" (Delta), Mixed (Fox, and
     * gull.mp3 tagged "Gull" by Gus), Clips (a video) and Docs (a text file only).
     */
    static File library(File dir) throws IOException {
        MediaLibrary.writeTrack(mkdir(dir, "Rock"), "Alpha", "Ann", "One", 1, 3);
        MediaLibrary.writeTrack(mkdir(dir, "Rock"), "Beta", "Ann", "One", 2, 9);
        MediaLibrary.writeTrack(mkdir(dir, "Rock"), "Carol", "Cleo", "Two", 1, 6);
        // Rock/Live is nested in Rock, so the tests can check that a subfolder is listed on its
        // own and not counted in Rock.
        MediaLibrary.writeTrack(mkdir(dir, "Rock/Live"), "Echo", "Ann", "Live", 1, 3);
        MediaLibrary.writeTrack(mkdir(dir, "Rock2"), "Gamma", "Bob", "Three", 1, 3);
        MediaLibrary.writeTrack(mkdir(dir, "Hidden"), "Delta", "Cy", "Four", 1, 6);
        // The .nomedia marker hides this folder from the media store, yet the tests expect Hidden
        // in the list.
        new File(dir, "Hidden/.nomedia").createNewFile();
        MediaLibrary.writeTrack(mkdir(dir, "Mixed"), "Fox", "Fay", "Five", 1, 3);
        // The returned file is renamed, so gull.mp3 keeps its "Gull" tag while its file name
        // differs from the tag title.
        MediaLibrary.writeTrack(mkdir(dir, "Mixed"), "Gull", "Gus", "Five", 2, 3)
                .renameTo(new File(dir, "Mixed/gull.mp3"));
        new File(mkdir(dir, "Clips"), "clip.mkv").createNewFile();
        // Docs holds no audio or video, so it is the one folder the tab must leave out.
        new File(mkdir(dir, "Docs"), "notes.txt").createNewFile();
        return dir;
    }

    /**
     * Starts the app on media with background tasks run as they are started, then opens the
     * Folders tab. Returns the home screen.
     */
    static Activity startOnFolderTab(File media) throws IOException {
        // Must come before the app starts, so that every AsyncTask, including those started on
        // launch, runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity home = Host.startHome(media);
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigation);
        tabs.setSelectedItemId(R.id.tabFolder);
        // Lets the tab's first load and layout finish before the caller reads the list.
        Host.idle();
        return home;
    }

    /** Records a file as the scanner does one it does not take for media: a plain file row. */
    static void makePlainFile(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        // The regex drops only the last extension: "gull.mp3" gives "gull" and "a.b.mp3" gives
        // "a.b"; a name with no dot is kept whole.
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.putNull(MediaStore.Audio.AudioColumns.ARTIST);
        // Matches rows by exact absolute path; if no row has that path, nothing is updated.
        Host.app().getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /** The titles the list shows, row by row. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only child views are read, which means only laid-out rows, not every item in the
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // Children without a tvTitle view are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of the list whose title is title. */
    static View row(RecyclerView list, String title) {
        // A missing title gives indexOf -1, and getChildAt(-1) returns null instead of throwing.
        return list.getChildAt(titles(list).indexOf(title));
    }

    /** Taps the Folders tab's row of the folder name and opens the screen it starts. */
    static Activity openFolder(Activity home, String name) {
        // Clears the queue of started activities first, so that Host.follow gets the screen this
        // tap starts and not one from an earlier tap.
        shadowOf(home).clearNextStartedActivities();
        RecyclerView list = home.findViewById(R.id.rvFolder);
        View row = row(list, name);
        Host.tap(list, row);
        return Host.follow(home);
    }

    /** The folder name under dir, made when missing. */
    static File mkdir(File dir, String name) {
        File folder = new File(dir, name);
        folder.mkdirs();
        return folder;
    }
}
