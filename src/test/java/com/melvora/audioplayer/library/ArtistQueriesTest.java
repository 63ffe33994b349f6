/*
 * Checks that ArtistQueries.getAllArtists merges the artists of the audio and video collections of
 * a media store that MediaLibrary.register sets up before each test. The insert helper writes one
 * row with path, artist and album, and marks it as music.
 */
package com.melvora.audioplayer.library;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvora.audioplayer.model.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class ArtistQueriesTest {

    @Before
    public void setUp() {
        MediaLibrary.register();
    }

    /** Video artists join the audio artists once each, unless an audio artist has the same name. */
    @Test
    public void getAllArtistsAddsVideoOnlyArtistsWithTheirVideoCount() {
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        insert(audio, "/m/a1.mp3", "Ada Lane", "First Light");
        insert(audio, "/m/a2.mp3", "Ada Lane", "Second Light");
        insert(audio, "/m/b1.mp3", "Ben Ortiz", "Rails");
        insert(video, "/m/v1.mp4", "Ada Lane", null);
        insert(video, "/m/v2.mp4", "Cy Video", null);
        insert(video, "/m/v3.mp4", "Cy Video", null);
        insert(video, "/m/v4.mp4", null, null);

        ArrayList<Playlist> artists = ArtistQueries.getAllArtists(RuntimeEnvironment.getApplication());

        // Three artists result: the two audio artists and one video-only artist. The video sharing
        // an audio artist's name adds no fourth, and the video without an artist adds none.
        assertEquals(3, artists.size());
        // The test does not fix the order of the two audio artists, so it picks the one with two
        // songs by name.
        Playlist ada = artists.get(0).name.equals("Ada Lane") ? artists.get(0) : artists.get(1);
        // sortOrder and trackCount stay 2, so the video with the same name changes neither.
        assertEquals(2, ada.sortOrder);
        assertEquals(2, ada.trackCount);
        // The video-only artist comes last, with -1 for both id and sortOrder and its two videos
        // as trackCount.
        Playlist cy = artists.get(2);
        assertEquals("Cy Video", cy.name);
        assertEquals(-1, cy.id);
        assertEquals(-1, cy.sortOrder);
        assertEquals(2, cy.trackCount);
    }

    private static void insert(Uri collection, String path, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.ARTIST, artist);
        values.put(MediaStore.MediaColumns.ALBUM, album);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }
}
