/*
 * Exercises FolderDetailActivity on a music library built under a temporary folder. FolderScreens
 * creates the library, opens the folder tab and a folder, and reads row titles. The tests cover
 * which songs a folder lists, its header title and cover, and the sort menu. They also cover
 * playing a song from a folder that the media store does not index, the per-song menu, and a file
 * the store knows only as a plain file. songTitles idles before reading, so every check sees the
 * list after pending updates.
 */
package com.melvora.audioplayer.screens.folder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivity;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FolderDetailActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Activity home;

    @Before
    public void start() throws Exception {
        // Each test builds a fresh library in its own temporary root and starts on the folder tab.
        home = FolderScreens.startOnFolderTab(FolderScreens.library(temp.getRoot()));
    }

    private static List<String> songTitles(Activity detail) {
        Host.idle();
        return FolderScreens.titles((RecyclerView) detail.findViewById(R.id.rvTrack));
    }

    /** Chooses item in the popup menu that opened last, as a tap on it does. */
    private static void choose(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction runs the menu's handler for that item id; the idle then lets the
        // result reach the screen.
        menu.getMenu().performIdentifierAction(item, 0);
        Host.idle();
    }

    private static void setDateAdded(String title, long seconds) {
        ContentValues values = new ContentValues();
        // Writes DATE_ADDED in seconds to the audio rows with the given title, which fixes the
        // order the date sort uses.
        values.put(MediaStore.MediaColumns.DATE_ADDED, seconds);
        Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.MediaColumns.TITLE + "=?", new String[]{title});
    }

    @Test
    public void folderShowsItsNameACoverFromItsSongsAndOnlyItsOwnSongs() {
        Activity detail = FolderScreens.openFolder(home, "Rock");

        // Neither Gamma of Rock2, whose path Rock's prefixes, nor Echo of the subfolder Rock/Live.
        assertEquals(Arrays.asList("Alpha", "Beta", "Carol"), songTitles(detail));
        SMLHeaderView header = detail.findViewById(R.id.smlHeaderView);
        assertEquals("Rock", header.getMetadata().getTitle());
        // Looks up Alpha's album id. The expected cover is the albumart URI with that id appended,
        // so the header's cover comes from the folder's own songs.
        Cursor alpha = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.MediaColumns.TITLE + "='Alpha'", null, null);
        alpha.moveToFirst();
        Uri cover = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), alpha.getLong(0));
        alpha.close();
        assertEquals(cover.toString(), header.getMetadata().getImageUri());
    }

    @Test
    public void sortMenuOrdersTheSongsByDurationDateAndName() {
        // Beta is dated 100, Alpha 200 and Carol 300. The date sort, newest first, therefore gives
        // Carol, Alpha, Beta, while the duration and name sorts ignore these values.
        setDateAdded("Beta", 100);
        setDateAdded("Alpha", 200);
        setDateAdded("Carol", 300);
        Activity detail = FolderScreens.openFolder(home, "Rock");
        ViewGroup filterActions = detail.findViewById(R.id.firstActionView);

        // The first child of firstActionView opens the sort popup; it is clicked again before each
        // choice because each choice closes the popup.
        filterActions.getChildAt(0).performClick();
        choose(R.id.item_duration);
        assertEquals(Arrays.asList("Beta", "Carol", "Alpha"), songTitles(detail));
        filterActions.getChildAt(0).performClick();
        choose(R.id.item_date);
        assertEquals(Arrays.asList("Carol", "Alpha", "Beta"), songTitles(detail));
        filterActions.getChildAt(0).performClick();
        choose(R.id.item_name);
        assertEquals(Arrays.asList("Alpha", "Beta", "Carol"), songTitles(detail));
    }

    @Test
    public void tappingASongOfAFolderUnknownToTheStorePlaysItOnTheNowPlayingScreen() {
        // Hidden holds songs that the media store has no rows for. Clearing the starts recorded so
        // far leaves only the start that the tap below makes.
        Activity detail = FolderScreens.openFolder(home, "Hidden");
        shadowOf(detail).clearNextStartedActivities();

        RecyclerView songs = detail.findViewById(R.id.rvTrack);
        FolderScreens.row(songs, "Delta").performClick();
        Activity nowPlaying = Host.follow(detail);
        // The title and the playback state are read after 500 ms of idling.
        Host.idleFor(500);

        assertTrue(nowPlaying instanceof NowPlayingActivity);
        TextView title = nowPlaying.findViewById(R.id.smlToolbarView).findViewById(R.id.tvTitle);
        assertEquals("Delta", title.getText().toString());
        // The current item's user data is a Song whose path is the file under musicDir, so the
        // file itself was played, not a store row.
        Song playing = (Song) PlaybackController.getInstance().getCurrentItem().getUserData();
        assertEquals(new File(MediaLibrary.musicDir(), "Hidden/Delta.mp3").getPath(), playing.getFilePath());
        assertTrue(PlaybackController.getInstance().isPlaying());
    }

    @Test
    public void songMenuActsOnTheSongWhoseMenuWasTapped() {
        Activity detail = FolderScreens.openFolder(home, "Rock");
        // With earlier starts cleared, getNextStartedActivity returns the screen the menu choice
        // opens.
        shadowOf(detail).clearNextStartedActivities();

        RecyclerView songs = detail.findViewById(R.id.rvTrack);
        FolderScreens.row(songs, "Carol").findViewById(R.id.ivAccessory).performClick();
        // Go to artist from Carol's row must open Carol's artist, Cleo, not the artist of any
        // other row.
        choose(R.id.item_goto_artist);

        Intent artist = shadowOf(detail).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Cleo", ((Playlist) artist.getParcelableExtra("kArtists")).name);
    }

    @Test
    public void fileTheStoreKnowsOnlyAsAPlainFileIsListedOnceWithItsTags() {
        // Per the test's name, the store knows gull.mp3 only as a plain file; the folder must
        // still list it exactly once, beside Fox.
        FolderScreens.makePlainFile(new File(MediaLibrary.musicDir(), "Mixed/gull.mp3"));
        Activity detail = FolderScreens.openFolder(home, "Mixed");

        // The store's row says "gull"; MetadataLoader reads the tag "Gull" from the file.
        assertEquals(Arrays.asList("Fox", "Gull"), songTitles(detail));
    }
}
