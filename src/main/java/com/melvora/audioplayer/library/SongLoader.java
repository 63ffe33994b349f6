/*
 * Queries MediaStore audio and video and turns the rows into Song objects. querySongs keeps music
 * rows with non-empty titles sorted by artist_key; queryVideos keeps video rows with non-empty
 * titles sorted by display name. readSongs reads columns by fixed index, so its indexes must
 * follow the projection order of querySongsSorted (ten columns) and queryVideosSorted (seven
 * columns). The recent and top-track loaders get an id-ordered cursor from SmartPlaylistLoader and
 * reuse readSongs with no video cursor.
 */
package com.melvora.audioplayer.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvora.audioplayer.element.util.TrackLookup;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;

public class SongLoader {

    public static Cursor querySongs(Context context, String selection, String[] selectionArgs) {
        return querySongsSorted(context, selection, selectionArgs, "artist_key");
    }

    private static Cursor querySongsSorted(Context context,
                                           String selection, String[] selectionArgs,
                                           String sortOrder) {
        // A caller selection is appended with AND; "_id IN (7,3)" becomes "is_music = 1 AND title
        // != '' AND _id IN (7,3)".
        if (!TextUtils.isEmpty(selection))
            selection = "is_music = 1 AND title != '' AND " + selection;
        else
            selection = "is_music = 1 AND title != ''";

        // readSongs reads this projection by position, from _id at 0 to date added at 9.
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID, "title", "artist", "album", "duration", "track",
                        "artist_id", "album_id", "_data", MediaStore.Audio.Media.DATE_ADDED}, selection, selectionArgs, sortOrder);
    }

    public static ArrayList<Song> loadSongs(@NonNull Context context) {
        // Audio songs come first in the list, then videos.
        return readSongs(querySongs(context, null, null), queryVideos(context, null, null));
    }

    public static ArrayList<Song> readSongs(@Nullable Cursor songCursor, @Nullable Cursor videoCursor) {
        ArrayList<Song> songList = new ArrayList<>();

        // A null or empty cursor adds nothing.
        if (songCursor != null && songCursor.moveToFirst()) {
            do {
                final long id = songCursor.getLong(0);
                final String title = songCursor.getString(1);
                final String artist = songCursor.getString(2);
                final String album = songCursor.getString(3);
                final int duration = songCursor.getInt(4);
                final int trackNumber = songCursor.getInt(5);
                final long artistId = songCursor.getLong(6);
                final long albumId = songCursor.getLong(7);
                final String data = songCursor.getString(8);
                final long dateAdded = songCursor.getLong(9);
                // Audio rows whose data path TrackLookup.isLmVideoUri accepts are skipped; the
                // rest become kind 1 songs with isMedia true.
                if (!TrackLookup.isLmVideoUri(data))
                    songList.add(new Song(id, albumId, artistId, title, artist, album, duration,
                            trackNumber, data, dateAdded, 1, true));
            }
            while (songCursor.moveToNext());
        }

        // Both cursors are closed here, so callers must not reuse a cursor they passed in.
        if (songCursor != null)
            songCursor.close();

        if (videoCursor != null && videoCursor.moveToFirst()) {
            do {
                final long id = videoCursor.getLong(0);
                final String title = videoCursor.getString(1);
                final String artist = videoCursor.getString(2);
                final String album = videoCursor.getString(3);
                final int duration = videoCursor.getInt(4);
                final String data = videoCursor.getString(5);
                final long dateAdded = videoCursor.getLong(6);
                // Video indexes follow queryVideosSorted, with data at 5 and date added at 6;
                // album id, artist id and track are -1, and kind is 0.
                songList.add(new Song(id, -1, -1, title, artist, album, duration, -1,
                        data, dateAdded, 0, true));
            }
            while (videoCursor.moveToNext());
        }

        if (videoCursor != null)
            videoCursor.close();

        return songList;
    }

    public static Cursor queryVideos(Context context, String selection, String[] selectionArgs) {
        return queryVideosSorted(context, selection, selectionArgs,
                MediaStore.Video.Media.DISPLAY_NAME);
    }

    private static Cursor queryVideosSorted(Context context, String selection,
                                            String[] selectionArgs, String sortOrder) {
        // Unlike the audio query, no is_music filter applies to videos.
        if (!TextUtils.isEmpty(selection))
            selection = "title != '' AND " + selection;
        else
            selection = "title != ''";
        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID, "title", "artist", "album", "duration", "_data",
                        MediaStore.Video.Media.DATE_ADDED}, selection, selectionArgs, sortOrder);
    }

    /**
     * The audio and video added lately, from RecentSongQueries, copied into a new list.
     */
    public static ArrayList<Song> loadRecentlyAdded(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        songs.addAll(RecentSongQueries.getRecentSongs(context));
        return songs;
    }


    public static ArrayList<Song> loadRecentSongs(Context context) {
        SmartPlaylistLoader loader = new SmartPlaylistLoader(context,
                SmartPlaylistLoader.Mode.RecentSongs);
        // loadPlaylist is static; the constructor call sets the shared mode and context it reads,
        // and readSongs keeps the cursor's id order.
        return readSongs(loader.loadPlaylist(), null);
    }

    public static ArrayList<Song> loadTopTracks(Context context) {
        SmartPlaylistLoader loader = new SmartPlaylistLoader(context,
                SmartPlaylistLoader.Mode.TopTracks);
        // Same path as loadRecentSongs with TopTracks mode, which also prunes missing ids from
        // HistoryStore.
        return readSongs(loader.loadPlaylist(), null);
    }
}
