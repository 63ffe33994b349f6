/*
 * Counts plays per song in a one-table SQLite database behind one shared helper. MusicPlayer calls
 * increaseCount for each song that starts, and getTopTracks returns song ids by popularity in a
 * cursor that the caller closes.
 */
package com.melvora.audioplayer.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each song was played.
 */
public class HistoryStore extends SQLiteOpenHelper {
    private static final String TABLE = "play_counts";
    private static HistoryStore instance;

    private HistoryStore(Context context) {
        super(context, "play_counts.db", null, 1);
    }

    public static synchronized HistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // songid is the primary key, so each song has one row, and the insert below can detect an
        // existing one.
        db.execSQL("CREATE TABLE " + TABLE + " (songid INTEGER PRIMARY KEY, playcount INTEGER NOT NULL, lastplayed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts one more play of the song.
     */
    public void increaseCount(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        String[] args = {String.valueOf(now), String.valueOf(songId)};
        // Runs first. It changes no row for a new song and adds one play for a known song.
        db.execSQL("UPDATE " + TABLE + " SET playcount = playcount + 1, lastplayed = ? WHERE songid = ?", args);
        ContentValues values = new ContentValues();
        values.put("songid", songId);
        values.put("playcount", 1);
        values.put("lastplayed", now);
        // IGNORE makes this a no-op when the row already exists. For a new song it creates the row
        // with a count of 1. For example, song 42's first play updates no row and then inserts
        // (42, 1). Running the insert first would count that first play twice.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeSong(long songId) {
        getWritableDatabase().delete(TABLE, "songid = ?", new String[]{String.valueOf(songId)});
    }

    /**
     * Column "songid", the most played first, at most limit rows.
     */
    public Cursor getTopTracks(int limit) {
        // Ties in playcount go to the song played most recently. A limit of 0 returns no rows, and
        // in SQLite a negative limit means no limit.
        return getReadableDatabase().query(TABLE, new String[]{"songid"}, null, null, null, null,
                "playcount DESC, lastplayed DESC", String.valueOf(limit));
    }
}
