/*
 * Stores recent plays in a one-table SQLite database behind one shared helper. MusicPlayer adds
 * each song that starts, and readers get song ids back newest first in a cursor that they must
 * close.
 */
package com.melvora.audioplayer.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The recently played songs: one row per song id, the most recently played first.
 */
public class FavoritesStore extends SQLiteOpenHelper {
    private static final String TABLE = "recent_played";
    private static FavoritesStore instance;

    private FavoritesStore(Context context) {
        super(context, "recent_played.db", null, 1);
    }

    public static synchronized FavoritesStore getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an activity alive.
            instance = new FavoritesStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // songid is UNIQUE so a replace can find the song's old row. AUTOINCREMENT keeps _id
        // values rising and never reuses one.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, songid INTEGER UNIQUE, timeplayed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Moves the song to the top of the list, adding it if it is new.
     */
    public void addSong(long songId) {
        ContentValues values = new ContentValues();
        values.put("songid", songId);
        values.put("timeplayed", System.currentTimeMillis());
        // REPLACE deletes the song's old row and inserts a new one with a higher _id, which moves
        // the song to the top. Plays of 5, 9, 5 leave rows 2 (9) and 3 (5), read back as 5, 9.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeSong(long songId) {
        getWritableDatabase().delete(TABLE, "songid = ?", new String[]{String.valueOf(songId)});
    }

    /**
     * Column "songid", newest first; limit as SQL LIMIT text, null for all.
     */
    public Cursor querySongIds(String limit) {
        // The order comes from _id, not timeplayed. A limit of "20" returns the 20 latest songs.
        return getReadableDatabase().query(TABLE, new String[]{"songid"}, null, null, null, null, "_id DESC", limit);
    }
}
