/*
 * Checks RecentSongQueries and the other song loaders against rows inserted straight into the
 * media store. It covers which rows count as recently added and in what order, and that artist and
 * album ids too large for an int come through unchanged. The insert helper sets path, date added
 * in seconds and the music flag.
 */
package com.melvora.audioplayer.library;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvora.audioplayer.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class RecentSongQueriesTest {

    /**
     * Recently added: music from the last four weeks newest first, then videos; older rows,
     * non-music rows and "lmvideo:" audio rows are left out.
     */
    @Test
    public void getRecentSongsListsRecentMusicNewestFirstThenVideos() {
        MediaLibrary.register();
        // DATE_ADDED is in seconds, hence the division by 1000.
        long now = System.currentTimeMillis() / 1000;
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        insert(audio, "/m/older.mp3", now - 100, 1);
        insert(audio, "/m/newer.mp3", now - 10, 1);
        // 604800 is the seconds in a week, so five weeks back puts old.mp3 outside the window.
        insert(audio, "/m/old.mp3", now - 5 * 604800, 1);
        // ring.mp3 is new but flagged as not music, and the lmvideo: row is music but has that
        // prefix; both are expected to be dropped.
        insert(audio, "/m/ring.mp3", now, 0);
        insert(audio, "lmvideo:/m/clip.mp4", now, 1);
        // The video row's music flag is 0, yet it is still listed, after the audio rows and with
        // kind 0.
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/m/clip.mp4", now - 50, 0);

        List<Song> songs = RecentSongQueries.getRecentSongs(RuntimeEnvironment.getApplication());

        assertEquals(3, songs.size());
        // newer.mp3 (10 s old) comes before older.mp3 (100 s old); the expected titles are the
        // file names without extension, as no title was inserted.
        assertEquals("newer", songs.get(0).title);
        assertEquals("older", songs.get(1).title);
        assertEquals("clip", songs.get(2).title);
        assertEquals(0, songs.get(2).kind);
    }

    /** Artist and album ids beyond the int range, as newer media stores give, are kept whole. */
    @Test
    public void songListsKeepIdsBeyondTheIntRange() {
        MediaLibrary.register();
        Context context = RuntimeEnvironment.getApplication();
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        insert(audio, "/m/wide.mp3", System.currentTimeMillis() / 1000, 1);
        ContentValues ids = new ContentValues();
        // 5000000001 is above Integer.MAX_VALUE (2147483647), so all three loaders must keep it as
        // a long.
        ids.put(MediaStore.Audio.Media.ARTIST_ID, 5000000001L);
        ids.put(MediaStore.Audio.Media.ALBUM_ID, 5000000002L);
        // The update has no selection, so it sets these ids on every audio row, which here is only
        // wide.mp3.
        context.getContentResolver().update(audio, ids, null, null);

        assertEquals(5000000001L, SongLoader.loadSongs(context).get(0).artistId);
        assertEquals(5000000001L, RecentSongQueries.getRecentSongs(context).get(0).artistId);
        // The artist query is given the wide id and must return the song with its album id intact.
        assertEquals(5000000002L,
                ArtistSongQueries.getSongsByArtist(context, 5000000001L, "Wide").get(0).albumId);
    }

    private static void insert(Uri collection, String path, long dateAdded, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }
}
