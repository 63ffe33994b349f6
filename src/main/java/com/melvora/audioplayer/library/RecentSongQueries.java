/*
 * Lists audio and video items added during the last four weeks. Each query compares DATE_ADDED,
 * which is in seconds, against the current time minus 2,419,200 seconds. getRecentSongs turns the
 * audio rows into Songs with kind 1 and the video rows into Songs with kind 0, and closes and
 * clears the static cursor fields as it goes.
 */
package com.melvora.audioplayer.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;

import com.melvora.audioplayer.element.util.TrackLookup;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;
import java.util.List;

public class RecentSongQueries {

    /**
     * These fields hold the open cursors only during getRecentSongs and are set back to null after
     * closing.
     */
    private static Cursor recentAudioCursor;
    private static Cursor recentVideoCursor;

    /**
     * The result has all audio items, newest first, followed by all video items, newest first. The
     * two groups are not sorted against each other by date.
     */
    public static List<Song> getRecentSongs(Context context){
        ArrayList<Song> recentList =  new ArrayList<>();
        recentAudioCursor = queryRecentAudio(context);
        recentVideoCursor = queryRecentVideo(context);
        if (recentAudioCursor != null && recentAudioCursor.moveToFirst()) {
            do {
                // Return a song object from the current entry
                long id = recentAudioCursor.getLong(0);
                String title = recentAudioCursor.getString(1);
                String artist = recentAudioCursor.getString(2);
                String album = recentAudioCursor.getString(3);
                int duration = recentAudioCursor.getInt(4);
                int trackNumber = recentAudioCursor.getInt(5);
                long artistId = recentAudioCursor.getLong(6);
                long albumId = recentAudioCursor.getLong(7);
                String data = recentAudioCursor.getString(8);
                long dateAdded = recentAudioCursor
                        .getLong(9);
                // Audio rows whose path TrackLookup.isLmVideoUri flags are left out here.
                if (!TrackLookup.isLmVideoUri(data)) {
                    Song recentSong = new Song(id, albumId, artistId, title, artist, album, duration, trackNumber, data, dateAdded, 1,true);
                    recentList.add(recentSong);
                }
            } while (recentAudioCursor.moveToNext());
        }
        if (recentAudioCursor != null) {
            recentAudioCursor.close();
            recentAudioCursor = null;
        }

        if (recentVideoCursor != null && recentVideoCursor.moveToFirst()) {
            do {
                // Return a song object from the current entry
                long id = recentVideoCursor.getLong(0);
                String title = recentVideoCursor.getString(1);
                String artist = recentVideoCursor.getString(2);
                String album = recentVideoCursor.getString(3);
                int duration = recentVideoCursor.getInt(4);
                String data = recentVideoCursor.getString(5);
                long dateAdded = recentVideoCursor.getLong(6);
                // The video projection has no album id, artist id or track number, so each of
                // those is set to -1.
                Song recentSong = new Song(id, -1,-1, title, artist, album, duration, -1, data, dateAdded, 0,true);
                recentList.add(recentSong);
            } while (recentVideoCursor.moveToNext());
        }
        if (recentVideoCursor != null) {
            recentVideoCursor.close();
            recentVideoCursor = null;
        }
        return recentList;
    }

    /**
     * FOUR_WEEKS is 604800 × 4 = 2,419,200 seconds. Dividing milliseconds by 1000 gives seconds to
     * match DATE_ADDED. For example, a current time of 1,700,000,000 s gives a cutoff of
     * 1,697,580,800. Only rows strictly newer than the cutoff with a non-empty title are returned.
     */
    public static final Cursor queryRecentVideo(Context context) {
        // We ask for "newly" added items within 4 weeks.
        final long FOUR_WEEKS = 604800 * 4;
        // Subtract number of seconds in 4 weeks from the current time
        long lastAddedFilter = System.currentTimeMillis() / 1000 - FOUR_WEEKS;
        return context.getContentResolver().query(
                Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        /* 0 */
                        Video.Media._ID,
                        /* 1 */
                        Video.Media.TITLE,
                        /* 2 */
                        Video.Media.ARTIST,
                        /* 3 */
                        Video.Media.ALBUM,
                        /* 4 */
                        Video.Media.DURATION,
                        /* 5 */
                        Video.Media.DATA,
                        /* 6 */
                        Video.Media.DATE_ADDED,
                }, Video.Media.TITLE + " != ''" + " AND " + Video.Media.DATE_ADDED + ">" + lastAddedFilter, null, Video.Media.DATE_ADDED + " DESC");
    }


    /**
     * Uses the same cutoff as queryRecentVideo and also requires IS_MUSIC=1. getRecentSongs reads
     * columns 0 to 9 by position.
     */
    public static final Cursor queryRecentAudio(Context context) {
        final long FOUR_WEEKS = 604800 * 4;
        // Subtract number of seconds in 4 weeks from the current time
        long lastAddedFilter = System.currentTimeMillis() / 1000 - FOUR_WEEKS;
        return context.getContentResolver().query(
                Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        Audio.Media._ID,
                        Audio.Media.TITLE,
                        Audio.Media.ARTIST,
                        Audio.Media.ALBUM,
                        Audio.Media.DURATION,
                        Audio.Media.TRACK,
                        Audio.Media.ARTIST_ID,
                        Audio.Media.ALBUM_ID,
                        Audio.Media.DATA,
                        Audio.Media.DATE_ADDED
                }, Audio.Media.IS_MUSIC + "=1" + " AND " + Audio.Media.TITLE + " != ''" + " AND " + Audio.Media.DATE_ADDED + ">" + lastAddedFilter, null, Audio.Media.DATE_ADDED + " DESC");
    }




}
