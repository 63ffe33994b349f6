/*
 * Exercises each action of a song row's popup menu in the songs tab: add to playlist, edit info,
 * delete, set as ringtone, share and go to artist. Every test opens the tab with SongsTab.open and
 * picks an item with songs.menu. It then checks where the action lands: the started intent, the
 * file's tags on disk, the media store row, the history and favorites stores, toasts and the
 * titles shown. The helpers fill the edit dialog, search a cursor for an id and read a media store
 * row by file path.
 */
package com.melvora.audioplayer.element.popup;

import static com.melvora.audioplayer.screens.tracks.ui.SongsTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivity;
import com.melvora.audioplayer.screens.playlists.ui.AddToPlaylistActivity;
import com.melvora.audioplayer.screens.tracks.ui.SongsTab;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp4.Mp4TagReader;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import standin.Host;
import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class TrackPopupMenuTest {

    @Test
    public void addToPlaylistOpensThePickerWithTheSong() throws Exception {
        SongsTab songs = SongsTab.open(null);
        songs.menu("Night Train", R.id.item_add_to_playlist);

        // The picker is started from the home activity, with the chosen song as the first entry of
        // the TRACK_LIST parcelable list.
        Intent picker = shadowOf(songs.home).getNextStartedActivity();
        assertEquals(AddToPlaylistActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Night Train", ((Song) picker.getParcelableArrayListExtra("TRACK_LIST").get(0)).title);
    }

    @Test
    public void editInfoWritesTheTagsAndTheStoreAndTheListShowsTheNewTitle() throws Exception {
        SongsTab songs = SongsTab.open(null);
        songs.menu("Morning Light", R.id.item_edit_info);
        // The dialog opens prefilled with the current title. editInfo returns the artist field as
        // it was shown before typing.
        assertEquals("Morning Light", text(SongsTab.dialog(songs.home, "editDialog"), R.id.etSongName));
        assertEquals("Ada Lane", editInfo(songs, "Dawn Light", null));

        // The new title must reach both the file's own tags, read back with jaudiotagger, and the
        // media store's TITLE column.
        File file = new File(MediaLibrary.musicDir(), "Morning Light.mp3");
        assertEquals("Dawn Light", AudioFileIO.read(file).getTag().getFirst(FieldKey.TITLE));
        try (Cursor row = storeRow(file, MediaStore.MediaColumns.TITLE)) {
            assertEquals("Dawn Light", row.getString(0));
        }
        // The list must show the new title, which now comes first, ahead of the two unchanged
        // titles.
        assertEquals(Arrays.asList("Dawn Light", "Evening Tide", "Night Train"), songs.titles());
    }

    @Test
    public void editInfoOfAVideoWritesItsMp4TagOnceBothFieldsAreFilled() throws Exception {
        SongsTab songs = SongsTab.open(SongsTab.withVideo());
        // The menu is opened through the video row's accessory icon, and a video gets no visible
        // set-ringtone item.
        songs.row("clip").findViewById(R.id.ivAccessory).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.item_set_ringtone).isVisible());
        SongsTab.choose(R.id.item_edit_info);
        // Only the title is filled and the artist field was shown empty. The title in the list
        // stays clip, so a half-filled form writes nothing.
        assertEquals("", editInfo(songs, "Sea Clip", null));
        assertTrue(songs.titles().contains("clip"));

        songs.menu("clip", R.id.item_edit_info);
        // The second edit supplies both fields, after which the MP4 artist tag is read straight
        // from the file with Mp4TagReader.
        editInfo(songs, "Sea Clip", "Cam Roe");

        try (RandomAccessFile clip = new RandomAccessFile(new File(MediaLibrary.musicDir(), "clip.mp4"), "r")) {
            assertEquals("Cam Roe", new Mp4TagReader().read(clip).getFirst(FieldKey.ARTIST));
        }
        assertTrue(songs.titles().contains("Sea Clip"));
    }

    @Test
    public void deleteAfterConfirmRemovesTheFileItsRowAndThePlayEntries() throws Exception {
        SongsTab songs = SongsTab.open(null);
        File train = new File(MediaLibrary.musicDir(), "Night Train.mp3");
        long id;
        // The song's media store _ID is the key that the history and favorites stores take, so it
        // is read first and then used to seed one play and one favorite.
        try (Cursor row = storeRow(train, MediaStore.MediaColumns._ID)) {
            id = row.getLong(0);
        }
        HistoryStore.getInstance(Host.app()).increaseCount(id);
        FavoritesStore.getInstance(Host.app()).addSong(id);
        assertTrue(holds(HistoryStore.getInstance(Host.app()).getTopTracks(100), id));

        songs.menu("Night Train", R.id.item_remove);
        // Tapping No must leave the file in place; only the second pick, confirmed with Yes,
        // deletes.
        SongsTab.tapDialog(songs.home, "deleteDialog", R.id.tvNo);
        assertTrue(train.exists());
        songs.menu("Night Train", R.id.item_remove);
        SongsTab.tapDialog(songs.home, "deleteDialog", R.id.tvYes);

        // After deletion the file, its media store row, its top-tracks entry and its favorites
        // entry are all gone. A toast reports one deleted song, and the list drops to two titles.
        assertFalse(train.exists());
        assertEquals(0, storeRow(train, MediaStore.MediaColumns._ID).getCount());
        assertFalse(holds(HistoryStore.getInstance(Host.app()).getTopTracks(100), id));
        assertFalse(holds(FavoritesStore.getInstance(Host.app()).querySongIds(null), id));
        assertEquals("1 song was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Evening Tide", "Morning Light"), songs.titles());
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsThenSetsTheSong() throws Exception {
        SongsTab songs = SongsTab.open(null);
        AppOpsManager ops = (AppOpsManager) Host.app().getSystemService(Context.APP_OPS_SERVICE);
        // Write-settings is denied first, so the item must open the system's manage-write-settings
        // screen for this package and leave the default ringtone unset.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(),
                AppOpsManager.MODE_ERRORED);
        songs.menu("Night Train", R.id.item_set_ringtone);

        Intent ask = shadowOf(songs.home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + Host.app().getPackageName(), ask.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(Host.app(), RingtoneManager.TYPE_RINGTONE));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Host.app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Once allowed, the same pick sets the default ringtone to a content URI whose DATA column
        // is the song file's path.
        songs.menu("Night Train", R.id.item_set_ringtone);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(Host.app(), RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = Host.app().getContentResolver().query(ringtone,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(new File(MediaLibrary.musicDir(), "Night Train.mp3").getPath(), row.getString(0));
        }

        // A store that refuses the new row leaves the ringtone as it was and says so.
        try (SQLiteDatabase store = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("media.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            // Opening media.db directly lets the test install a trigger that aborts every insert
            // into files, so the next ringtone attempt fails at the store.
            store.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON files BEGIN SELECT RAISE(ABORT, 'full'); END");
        }
        songs.menu("Evening Tide", R.id.item_set_ringtone);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(Host.app(), RingtoneManager.TYPE_RINGTONE));
        assertEquals("Set ringtone failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        SongsTab songs = SongsTab.open(null);
        songs.menu("Night Train", R.id.item_share);

        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is under the app's file provider authority, and querying it gives the file's
        // name as its display name.
        assertEquals("com.melvora.audioplayer.provider", stream.getAuthority());
        try (Cursor file = Host.app().getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Night Train.mp3", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void goToArtistOpensThatArtistsScreen() throws Exception {
        SongsTab songs = SongsTab.open(null);
        songs.menu("Night Train", R.id.item_goto_artist);

        Intent artist = shadowOf(songs.home).getNextStartedActivity();
        // The artist screen intent carries the artist as a Playlist under kArtists, and opening it
        // must give an ArtistDetailActivity.
        assertEquals("Ben Ortiz", ((Playlist) artist.getParcelableExtra("kArtists")).name);
        assertTrue(Host.open(artist) instanceof ArtistDetailActivity);
    }

    /** Types into the edit-info dialog (null keeps the artist) and taps OK; returns the artist shown. */
    private static String editInfo(SongsTab songs, String title, String artist) {
        View dialog = SongsTab.dialog(songs.home, "editDialog");
        // The artist text is read before anything is typed, so the caller sees what the dialog
        // showed.
        String shown = text(dialog, R.id.etSongArtist);
        ((EditText) dialog.findViewById(R.id.etSongName)).setText(title);
        if (artist != null) {
            ((EditText) dialog.findViewById(R.id.etSongArtist)).setText(artist);
        }
        SongsTab.tapDialog(songs.home, "editDialog", R.id.tvOK);
        return shown;
    }

    /** True when a song id column holds the id; closes the cursor. */
    private static boolean holds(Cursor ids, long id) {
        // try-with-resources closes the cursor on every path, including the early return on a
        // match.
        try (Cursor c = ids) {
            while (c.moveToNext()) {
                if (c.getLong(0) == id) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The song's media store row, on its first column. */
    private static Cursor storeRow(File file, String column) {
        // Matches on the file's absolute path in the external files collection. The cursor is
        // moved to its first row so callers can read column 0 at once; with no match getCount is
        // 0, which the delete test checks.
        Cursor row = Host.app().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{column}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        row.moveToFirst();
        return row;
    }
}
