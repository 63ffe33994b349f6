/*
 * Gathers every track by one artist. Audio rows are matched by artist id and video rows by artist
 * name. getSongsByArtist runs both queries, turns the audio rows into Songs with kind 1 and the
 * video rows into Songs with kind 0, and returns audio first, then video. Both cursors are closed
 * before it returns.
 */
package com.melvora.audioplayer.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;

import com.melvora.audioplayer.element.util.TrackLookup;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;

public class ArtistSongQueries {

    /**
     * artistId is concatenated into the selection as a number. Only music rows with a non-empty
     * title are returned, in the default sort order. getSongsByArtist reads columns 0 to 8 by
     * position.
     */
    public static Cursor queryAudioSongsByArtist(Context context, long artistId){
        return context.getContentResolver()
                .query(Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                Audio.Media._ID,
                                Audio.Media.TITLE,
                                Audio.Media.ARTIST,
                                Audio.Media.ALBUM,
                                Audio.Media.DURATION,
                                Audio.Media.TRACK,
                                Audio.Media.ALBUM_ID,
                                Audio.Media.DATA,
                                Audio.Media.DATE_ADDED
                        }, Audio.Media.IS_MUSIC + "=1" + " AND " + Audio.Media.TITLE + " != ''" + " AND " + Audio.Media.ARTIST_ID + "= " + artistId, null, Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * The artist name is bound as a selection argument and matched exactly. Rows with an empty
     * title are excluded, and results are sorted by display name. getSongsByArtist reads columns 0
     * to 6 by position.
     */
    private static Cursor queryVideosByArtist(Context context, String artist) {
        return context.getContentResolver()
                .query(Video.Media.EXTERNAL_CONTENT_URI,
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


                        }, Video.Media.TITLE + " != ''" + " AND " + Video.Media.ARTIST + " = ?", new String[]{artist}, Video.Media.DISPLAY_NAME);
    }

    /**
     * Each Song's artist name and id come from the parameters, not from the row. A video row
     * therefore gets the given name even though no artist id was checked. An empty result from
     * either query adds nothing.
     */
    public static ArrayList<Song> getSongsByArtist(Context context, long artistId, String artistName) {
        Cursor audioSongCursor = queryAudioSongsByArtist(context, artistId);
        Cursor videoSongCursor = queryVideosByArtist(context, artistName);
        ArrayList<Song> trackMusicList = new ArrayList<>();
        if (audioSongCursor != null && audioSongCursor.moveToFirst()) {
            do {
                long id = audioSongCursor.getLong(0);
                String title = audioSongCursor.getString(1);
                String album = audioSongCursor.getString(3);
                int duration = audioSongCursor.getInt(4);
                int trackNumber = audioSongCursor.getInt(5);
                long albumId = audioSongCursor.getLong(6);
                String data = audioSongCursor.getString(7);
                long dateAdded = audioSongCursor.getLong(8);
                // Audio rows whose data path TrackLookup.isLmVideoUri flags are skipped, so those
                // items are not added here as music.
                if (!TrackLookup.isLmVideoUri(data)) {
                    Song trackMusic = new Song(id, albumId, artistId, title, artistName, album, duration, trackNumber, data, dateAdded, 1,true);
                    trackMusicList.add(trackMusic);
                }
            } while (audioSongCursor.moveToNext());
        }
        if (audioSongCursor != null) {
            audioSongCursor.close();
        }
        if (videoSongCursor != null && videoSongCursor.moveToFirst()) {
            do {
                long id = videoSongCursor.getLong(0);
                String title = videoSongCursor.getString(1);
                String album = videoSongCursor.getString(3);
                int duration = videoSongCursor.getInt(4);
                String data = videoSongCursor.getString(5);
                long dateAdded = videoSongCursor.getLong(6);
                // Video rows have no album id, artist id or track number in this projection, so
                // each of those is set to -1. The kind is 0, where audio rows use 1.
                Song trackMusic = new Song(id,-1,-1,title, artistName, album, duration, -1, data, dateAdded, 0,true);
                trackMusicList.add(trackMusic);
            } while (videoSongCursor.moveToNext());
        }
        if (videoSongCursor != null) {
            videoSongCursor.close();
        }
        return trackMusicList;

    }


}
