/*
 * Creates, lists, finds and deletes media-store playlists, represented as Album objects.
 * getPlaylists and getPlaylistById each build a new shared list, optionally starting with three
 * built-in entries. They then add one Album per stored playlist, running a track-count query for
 * each. Creating or deleting a playlist sends a notification through
 * ReceiverUtils.PlaylistNotifier.
 */
package com.melvora.audioplayer.library;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.model.Album;

import java.util.ArrayList;
import java.util.List;

public class PlaylistQueries {
    /**
     * A new list is assigned on every getPlaylists and getPlaylistById call. A list returned
     * earlier is not refilled, but it is no longer the one this field holds.
     */
    static ArrayList<Album> playlists;
    private static Cursor playlistCursor;

    /**
     * Returns the new playlist's id, taken from the last path segment of the inserted URI (for
     * example, ".../playlists/42" gives 42). The result is -1 when the name is null or empty, when
     * the lookup query returns null, or when a playlist with that name already exists.
     */
    public static long createPlaylist(Context context, Album album) {
        String playlistName = album.name;
        if (playlistName != null && playlistName.length() > 0) {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{
                    Audio.Playlists.NAME,
            };
            String selection = Audio.Playlists.NAME + " = ?";
            String[] selectionArgs = new String[]{playlistName};
            Cursor cursor = resolver.query(Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor == null) {
                /* Nothing is returned. Something is wrong. */
                return -1;
            } else if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues(1);
                values.put(Audio.Playlists.NAME, playlistName);
                Uri uri = resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                cursor.close();
                // The notification is sent with an empty list, not with the new playlist.
                ReceiverUtils.PlaylistNotifier.sendPlaylistsAdded(context, new ArrayList<Album>());
                return Long.parseLong(uri.getLastPathSegment());
            } else {
            /* A playlist with the name already exists. */
                cursor.close();
            }
        }
        return -1;
    }


    public static final Cursor queryPlaylists(Context context) {
        return context.getContentResolver().query(Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{
                        Audio.Playlists._ID,
                        Audio.Playlists.NAME,
                        Audio.Playlists.DATE_ADDED
                }, null, null, Audio.Playlists.DEFAULT_SORT_ORDER);
    }

    /**
     * Builds the full list and then searches it in order. The built-in ids -1 to -3 can only be
     * found when creation is true. If no id matches, the method returns null.
     */
    public static Album getPlaylistById(Context context, boolean creation,long id){
        playlists = new ArrayList<>();
        if (creation) addDefaultPlaylists(context);

        playlistCursor = queryPlaylists(context);
        if(playlistCursor != null && playlistCursor.moveToFirst()){
            do{
                long playlistId = playlistCursor.getLong(0);
                String name = playlistCursor.getString(1);
                // MusicUtils.getPlaylistTrackCount runs once per row, so the cost grows with the
                // number of playlists.
                int songCount = MusicUtils.getPlaylistTrackCount(context,playlistId);
                long dateAdded = playlistCursor.getLong(2);
                Album tempPlaylist = new Album(playlistId,name,songCount,dateAdded);
                playlists.add(tempPlaylist);
            }while (playlistCursor.moveToNext());
        }

        if(playlistCursor !=null){
            playlistCursor.close();
            playlistCursor = null;
        }
        if(playlists.size()>0){
            for(int i =0;i<playlists.size(); i++){
                Album playlist = playlists.get(i);
                if(playlist.id == id){
                    return playlist;
                }
            }
        }
        return null;
    }


    /**
     * The built-in entries come first when creation is true, followed by the stored playlists in
     * the provider's default playlist order.
     */
    public static List<Album> getPlaylists(Context context, boolean creation) {
        playlists = new ArrayList<>();
        if(creation) addDefaultPlaylists(context);

        playlistCursor = queryPlaylists(context);
        if (playlistCursor != null && playlistCursor.moveToFirst()) {
            do {
                // Copy the playlist id
                long id = playlistCursor.getLong(0);
                String name = playlistCursor.getString(1);
                int songCount = MusicUtils.getPlaylistTrackCount(context,id);
                long dateAdded = playlistCursor.getLong(2);
                Album tempPlaylist = new Album(id, name, songCount,dateAdded);
                playlists.add(tempPlaylist);
            } while (playlistCursor.moveToNext());
        }
        if (playlistCursor != null) {
            playlistCursor.close();
            playlistCursor = null;
        }
        return playlists;
    }


    /**
     * Builds a selection such as "_id IN (3,7,9)" from the ids and deletes them all in one call.
     * The list must not be empty: with zero items, get(size - 1) is called with -1 and throws.
     */
    public static void deletePlaylists(Context context, ArrayList<Album> playlists) {
        Uri uri = Audio.Playlists.EXTERNAL_CONTENT_URI;
        StringBuilder builder = new StringBuilder();
        builder.append(BaseColumns._ID + " IN (");
        int size = playlists.size();
        for (int i = 0; i < size - 1; i++) {
            builder.append(playlists.get(i).id);
            builder.append(",");
        }
        builder.append(playlists.get(size - 1).id);
        builder.append(")");

        int deletedCount = context.getContentResolver().delete(uri, builder.toString(), null);
        ReceiverUtils.PlaylistNotifier.sendPlaylistRemoved(context, deletedCount);
    }

    /**
     * playlists must already hold a list before this is called, which both callers ensure. The
     * built-in entries have a song count and date of 0.
     */
    private static void addDefaultPlaylists(Context context) {
        // Built-in playlists use negative ids
        Album recentlyAddedPlaylist = new Album(-1L, context.getString(R.string.recently_added), 0, 0);
        playlists.add(recentlyAddedPlaylist);
        Album recentlyPlayedPlaylist = new Album(-2L, context.getString(R.string.recently_played), 0, 0);
        playlists.add(recentlyPlayedPlaylist);
        Album mostPlayedPlaylist = new Album(-3L, context.getString(R.string.most_played), 0, 0);
        playlists.add(mostPlayedPlaylist);
    }

}
