/*
 * Builds artist lists from the media store by querying audio artists and video artist names, then
 * turning the rows into Playlist objects. Audio rows come with an id and album and track counts.
 * Video artists are grouped by name and given a count of their videos. mergeArtistCursors adds
 * audio artists first and then adds only those video artists whose name is not already in the
 * list. Every helper that reads a cursor also closes it.
 */
package com.melvora.audioplayer.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video;

import com.melvora.audioplayer.model.Playlist;

import java.util.ArrayList;

public class ArtistQueries {

    /**
     * Columns are read by position, 0 to 3, in readArtist and mergeArtistCursors, so their order
     * must not change. No sort order is passed, so the provider's default order applies.
     */
    public static Cursor queryAudioArtists(Context context, String selection, String[] selectionValues) {
        return context.getContentResolver().query(
                Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{
                        /* 0 */
                        Audio.Artists._ID,
                        /* 1 */
                        Audio.Artists.ARTIST,
                        Audio.Artists.NUMBER_OF_ALBUMS,
                        Audio.Artists.NUMBER_OF_TRACKS,

                },
                selection,
                selectionValues,
                null);
    }


    /**
     * Column 0 is the artist name and column 1 is an aggregate count of video ids. The count only
     * means something per artist when the caller's selection adds a GROUP BY.
     */
    public static Cursor queryVideoArtists(Context context, String selection, String[] selectionValues){
        return context.getContentResolver().query(
                Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        /* 0 */
                        Video.Media.ARTIST,
                        "COUNT ("+Video.Media._ID+")"

                },
                selection,
                selectionValues,
                Video.Media.DISPLAY_NAME);
    }

    /**
     * Reads only the first row and closes the cursor, so the caller must not use the cursor
     * afterwards. A null or empty cursor gives a default Playlist rather than null.
     */
    public static Playlist readArtist(Cursor cursor) {
        Playlist artist = new Playlist();
        if (cursor != null && cursor.moveToFirst()) {
            artist = new Playlist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
        }
        if (cursor != null) {
            cursor.close();
        }
        return artist;
    }

    /**
     * The id is passed as a bound argument, so at most one artist row matches.
     */
    public static Playlist getArtistById(Context context, long id) {
        return readArtist(queryAudioArtists(context, Audio.Artists._ID + "=?", new String[]{String.valueOf(id)}));
    }

    public static ArrayList<Playlist> getAllArtists(Context context){
        Cursor audioCursor = ArtistQueries.queryAudioArtists(context,null,null);
        // The selection closes the parenthesis the provider puts around the WHERE clause and opens
        // one for GROUP BY. The result is one row per non-null video artist, carrying that
        // artist's video count.
        Cursor videoCursor = ArtistQueries.queryVideoArtists(context,Video.Media.ARTIST+" IS NOT NULL) GROUP BY ("+Video.Media.ARTIST,null);
        return mergeArtistCursors(audioCursor,videoCursor);
    }

    /**
     * For example, audio artists "A" and "B" with video artists "B" and "C" give [A, B, C]. B
     * keeps its audio data, and C is added as (-1, "C", -1, videoCount).
     */
    public static ArrayList<Playlist> mergeArtistCursors(Cursor audioCursor, Cursor videoCursor) {
        ArrayList<Playlist> artistList = new ArrayList<>();
        if (audioCursor != null && audioCursor.moveToFirst()) {
            do {
                Playlist artist = new Playlist(audioCursor.getLong(0), audioCursor.getString(1), audioCursor.getInt(2), audioCursor.getInt(3));
                artistList.add(artist);
            } while(audioCursor.moveToNext());
        }
        if (audioCursor != null){
            audioCursor.close();
        }
        if(videoCursor != null && videoCursor.moveToFirst()){

            do{
                boolean exists = false;
                for(Playlist artist : artistList){
                    // The name match is exact and case-sensitive, so "abc" and "ABC" stay separate
                    // entries.
                    if(videoCursor.getString(0).equals(artist.name)){
                        exists=true;
                        break;
                    }
                }
                if(!exists){
                    artistList.add(new Playlist(-1, videoCursor.getString(0), -1, videoCursor.getInt(1)));
                }
            }while (videoCursor.moveToNext());
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
        return artistList;
    }
}
