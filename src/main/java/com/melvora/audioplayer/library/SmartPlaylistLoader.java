/*
 * Builds MediaStore song cursors ordered by song ids read from HistoryStore (top tracks) or
 * FavoritesStore (recent songs). The constructor stores the context and mode in static fields that
 * the static loadPlaylist reads, so a loader must be constructed before loadPlaylist runs, and
 * each construction replaces the mode for every caller. buildIdCursor collects the ids into an
 * array and an "_id IN (...)" selection, queries songs through SongLoader, and wraps the result in
 * IdOrderedCursor so rows follow the stored id order. In TopTracks mode, ids with no matching
 * MediaStore row are removed from HistoryStore.
 */
package com.melvora.audioplayer.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;

import java.util.ArrayList;

public class SmartPlaylistLoader extends SongLoader {
    /**
     * Static, so it is shared by all instances and set by the latest constructor call.
     */
    protected static Mode mode;
    private static Context appContext;

    public SmartPlaylistLoader(Context context, Mode mode) {
        appContext = context;
        this.mode = mode;
    }

    public static Cursor loadPlaylist() {
        IdOrderedCursor idOrderedCursor = null;
        ArrayList<Long> notFoundIds;
        if (mode == Mode.TopTracks) idOrderedCursor = topTracksCursor(appContext);
        else if (mode == Mode.RecentSongs) idOrderedCursor = recentSongsCursor(appContext);
        // Null when the mode matches neither branch, the id cursor is empty, or the song query
        // returns null.
        if (idOrderedCursor != null) {
            notFoundIds = idOrderedCursor.getMissingIds();
            if (notFoundIds != null && notFoundIds.size() > 0) {
                // Top track ids that no longer match a MediaStore row are removed from
                // HistoryStore, so the next load skips them. Recent ids are kept.
                for (long missingId : notFoundIds) {
                    if (mode == Mode.TopTracks) {
                        HistoryStore.getInstance(appContext).removeSong(missingId);
                    } else if (mode == Mode.RecentSongs)
                        ; // missing recent ids are left as they are
                }
            }
        }
        return idOrderedCursor;
    }

    @Nullable
    public static final IdOrderedCursor buildIdCursor(@NonNull Context context,
                                                      @Nullable Cursor idCursor, int idColumnIdx) {
        // A null or empty id cursor yields null instead of running a query with an empty IN list.
        if (idCursor != null && idCursor.moveToFirst()) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(BaseColumns._ID).append(" IN (");
            long[] ids;
            // The array is filled by cursor position, so index k holds the k-th stored id.
            ids = new long[(idCursor.getCount())];
            long currentId = idCursor.getLong(idColumnIdx);
            queryBuilder.append(currentId);
            ids[idCursor.getPosition()] = currentId;
            while (idCursor.moveToNext()) {
                queryBuilder.append(",");
                currentId = idCursor.getLong(idColumnIdx);
                ids[idCursor.getPosition()] = currentId;
                queryBuilder.append(String.valueOf(currentId));
            }
            queryBuilder.append(")");
            // For ids 7, 3, 9 the selection is "_id IN (7,3,9)"; the song query sorts by
            // artist_key, and IdOrderedCursor restores the 7, 3, 9 order.
            Cursor songCursor = SongLoader.querySongs(context, queryBuilder.toString(), null);
            if (songCursor != null) {
                return new IdOrderedCursor(songCursor, ids, BaseColumns._ID, null);
            }
        }
        return null;
    }

    @Nullable
    public static final IdOrderedCursor topTracksCursor(@NonNull Context context) {
        // Passes 99 to getTopTracks and reads song ids from its "songid" column.
        Cursor cursor = HistoryStore.getInstance(context).getTopTracks(99);
        try {
            final int idColIndex = cursor.getColumnIndex("songid");
            return buildIdCursor(context, cursor, idColIndex);
        } finally {
            // Closing the id cursor is allowed here because buildIdCursor has already copied all
            // ids and the returned cursor wraps a separate song query.
            if (cursor != null)
                cursor.close();
        }
    }

    @Nullable
    public static final IdOrderedCursor recentSongsCursor(@NonNull Context context) {
        // Reads song ids from FavoritesStore.querySongIds(null) through the same "songid" column
        // and path as topTracksCursor.
        Cursor cursor = FavoritesStore.getInstance(context).querySongIds(null);
        try {
            final int idColIndex = cursor.getColumnIndex("songid");
            return buildIdCursor(context, cursor, idColIndex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Picks which store loadPlaylist reads ids from.
     */
    public enum Mode {
        TopTracks, RecentSongs
    }

}
