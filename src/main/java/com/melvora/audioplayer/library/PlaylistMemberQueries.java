/*
 * Reads, appends to and repairs media-store playlist membership. addSongsToPlaylist appends songs
 * after the highest existing play order and sends a change notification. getPlaylistSongs counts
 * every member, loads the filtered members ordered by play order, and checks for a count mismatch
 * or repeated play orders. If it finds either, rewritePlaylistOrder deletes and re-inserts the
 * members in a single batch with play orders 0..n-1, and the list is then queried again. The
 * static fields hold the context, id and cursor of the getPlaylistSongs call in progress.
 */
package com.melvora.audioplayer.library;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore.Audio;

import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.util.TrackLookup;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMemberQueries {

    /**
     * Together with currentContext and currentCursor, this is set at the start of getPlaylistSongs
     * and used for the rest of that call. currentCursor is set back to null once it is closed.
     */
    private static long currentPlaylistId;
    private static Context currentContext;
    private static Cursor currentCursor;

    /**
     * The input list is copied, so the caller's list is not changed. Songs with kind 0 are first
     * passed through TrackLookup.findOrCreateTrack, and the Song it returns supplies the audio id
     * that is inserted. The return value is the row count that bulkInsert reports.
     */
    public static int addSongsToPlaylist(Context context, ArrayList<Song> songs,long id){
        songs = new ArrayList<>(songs);
        ArrayList<Song> newSongs = new ArrayList<>();
        for (Song song : songs) {
            if(song.kind==0){
                song = TrackLookup.findOrCreateTrack(context,song);
            }
            newSongs.add(song);
        }
        ContentResolver resolver = context.getContentResolver();
        //Cursor to determine offset
        Cursor cursor = null;
        int numExistingSongs = 0;
        try {

            cursor = resolver.query(Audio.Playlists.Members.getContentUri("external", id),
                    new String[]{
                            "max(" + Audio.Playlists.Members.PLAY_ORDER + ")"
                    }
                    ,null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // New members start one past the current highest play order. For example, a
                // maximum of 4 gives an offset of 5, so three new songs get play orders 5, 6 and
                // 7. If the query returns no row, the offset stays 0.
                numExistingSongs = cursor.getInt(0) +1 ;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        //Insert songs into playlist
        ContentValues[] values = new ContentValues[newSongs.size()];
        for (int i = 0; i < newSongs.size(); i++) {
            Song song = newSongs.get(i);
            values[i] = new ContentValues();
            values[i].put(Audio.Playlists.Members.PLAY_ORDER, numExistingSongs + i);
            values[i].put(Audio.Playlists.Members.AUDIO_ID, song.id);
        }
        int insertedCount = resolver.bulkInsert(Audio.Playlists.Members.getContentUri("external", id), values);
        // The notification is sent after the insert with the whole resolved list, whether or not
        // every row was inserted. The playlist is wrapped in an Album with an empty name.
        ReceiverUtils.PlaylistDetailNotifier.sendPlaylistDetailChanged(context, newSongs, new Album(id, "", -1, -1));
        return insertedCount;
    }

    /**
     * Only members that are music and have a non-empty title are returned, sorted by play order.
     * getPlaylistSongs looks up columns by name rather than by position.
     */
    public static final Cursor queryPlaylistMembers(Context context, Long id) {

        StringBuilder where = new StringBuilder();
        where.append(Audio.Playlists.Members.IS_MUSIC + "=1")
                .append(" AND ")
                .append(Audio.Playlists.Members.TITLE)
                .append(" != ''");

        return context.getContentResolver().query(Audio.Playlists.Members.getContentUri("external", id),
                new String[]{
                        /* 0 */
                        Audio.Playlists.Members._ID,
                        /* 1 */
                        Audio.Playlists.Members.AUDIO_ID,
                        /* 2 */
                        Audio.Playlists.Members.TITLE,
                        /* 3 */
                        Audio.Playlists.Members.ARTIST,
                        /* 4 */
                        Audio.Playlists.Members.ALBUM_ID,
                        /* 5 */
                        Audio.Playlists.Members.ARTIST_ID,
                        /* 6 */
                        Audio.Playlists.Members.ALBUM,
                        /* 7 */
                        Audio.Playlists.Members.DURATION,
                        /* 8 */
                        Audio.Playlists.Members.TRACK,
                        /* 9 */
                        Audio.Playlists.Members.PLAY_ORDER,
                        /* 10 */
                        Audio.Playlists.Members.DATA,
                        /* 11 */
                        Audio.Playlists.Members.DATE_ADDED,
                }, where.toString(), null, Audio.Playlists.Members.PLAY_ORDER);
    }

    /**
     * Example: a playlist has 5 members, and one of them is not music. The unfiltered count is 5
     * and the filtered cursor has 4 rows, so the list is rewritten from those 4 rows and the fifth
     * member is removed. Play orders 0, 1, 1, 3 also trigger a rewrite, which gives 0, 1, 2, 3.
     */
    public static List<Song> getPlaylistSongs(Context context, long id) {
        List<Song> songList = new ArrayList<>();
        currentContext = context;
        currentPlaylistId = id;

        int audioCount = countPlaylistMembers(currentContext, currentPlaylistId);
        currentCursor = queryPlaylistMembers(currentContext, currentPlaylistId);

        if (currentCursor != null) {
            // countPlaylistMembers applies no filter. Any member hidden by the music and title
            // filter therefore makes the counts differ.
            boolean needsRegeneration = currentCursor.getCount() != audioCount;
            if (!needsRegeneration && currentCursor.moveToFirst()) {
                int playOrderCol = currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.PLAY_ORDER);
                int lastPlayOrder = -1;
                do {
                    int playOrder = currentCursor.getInt(playOrderCol);
                    // Rows are sorted by play order, so equal values sit next to each other and
                    // comparing with the previous row finds every duplicate.
                    if (playOrder == lastPlayOrder) {
                        needsRegeneration = true;
                        break;
                    }
                    lastPlayOrder = playOrder;
                } while (currentCursor.moveToNext());
            }
            if (needsRegeneration) {
                // The same cursor is passed on, so the rewrite uses the filtered rows. The
                // playlist is then queried again so that the Songs reflect the new play orders.
                rewritePlaylistOrder(currentContext, currentPlaylistId, currentCursor);
                currentCursor.close();
                currentCursor = queryPlaylistMembers(currentContext, currentPlaylistId);
            }
        }

        if (currentCursor != null && currentCursor.moveToFirst()) {
            do {

                long audioId = currentCursor.getLong(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.AUDIO_ID));
                String title = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.TITLE));
                String artist = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.ARTIST));
                long albumId = currentCursor.getLong(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.ALBUM_ID));
                long artistId = currentCursor.getLong(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.ARTIST_ID));
                String album = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.ALBUM));
                int duration = currentCursor.getInt(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.DURATION));
                int trackNum = currentCursor.getInt(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.TRACK));
                String data = currentCursor.getString(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.DATA));
                long dateAdded = currentCursor.getLong(currentCursor.getColumnIndexOrThrow(Audio.Playlists.Members.DATE_ADDED));
                // Any member whose path TrackLookup.isLmVideoUri flags gets kind 0, and every
                // other member gets kind 1.
                boolean isMusic = !TrackLookup.isLmVideoUri(data);


                Song song = new Song(audioId, albumId, artistId, title, artist, album, duration, trackNum, data, dateAdded, isMusic ? 1 : 0,true);

                songList.add(song);
            } while (currentCursor.moveToNext());
        }

        if (currentCursor != null) {
            currentCursor.close();
            currentCursor = null;
        }
        return songList;
    }

    /**
     * The batch first deletes every member, then inserts one row per cursor row, using the cursor
     * position as the play order. Every 100th insert (positions 99, 199 and so on) allows the
     * batch to yield. If applyBatch throws RemoteException or OperationApplicationException, the
     * exception is caught and ignored, and the caller re-reads whatever the provider now holds.
     */
    private static void rewritePlaylistOrder(Context context, long id, Cursor cursor) {
        int audioCol = cursor.getColumnIndexOrThrow(Audio.Playlists.Members.AUDIO_ID);
        Uri playlistUri = Audio.Playlists.Members.getContentUri("external", id);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newDelete(playlistUri).build());
        // The cursor may already have been read through during the duplicate scan, so it must be
        // moved back to the first row before re-inserting.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(playlistUri).withValue(Audio.Playlists.Members.PLAY_ORDER, cursor.getPosition()).withValue(Audio.Playlists.Members.AUDIO_ID, cursor.getLong(audioCol));
                if ((cursor.getPosition() + 1) % 100 == 0) {
                    builder.withYieldAllowed(true);
                }
                ops.add(builder.build());
            } while (cursor.moveToNext());
        }
        try {
            context.getContentResolver().applyBatch("media", ops);
        } catch (RemoteException ignored) {
        } catch (OperationApplicationException ignored) {
        }
    }


    /**
     * Counts every member with no filter. A null cursor counts as 0. The cursor is closed in
     * finally even though only its row count is read.
     */
    private static int countPlaylistMembers(Context context, long id) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Audio.Playlists.Members.getContentUri("external", id), new String[]{
                    Audio.Playlists.Members.AUDIO_ID,
            }, null, null, Audio.Playlists.Members.PLAY_ORDER);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
