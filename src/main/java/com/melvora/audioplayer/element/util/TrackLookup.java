package com.melvora.audioplayer.element.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvora.audioplayer.model.Song;

/**
 * Finds or inserts a Song using the lmvideo: MediaStore sentinel convention.
 */
public class TrackLookup {

    /**
     * Find existing MediaStore row for {@code song} by URI path.
     * If none found, insert a new entry and return a Song with the new mediaId.
     * Returns null only if insertion fails entirely.
     */
    public static Song findOrCreateTrack(Context context, Song song) {
        // DATA for these rows holds "lmvideo:" plus the file path, so the lookup must build
        // exactly the same string.
        String uri = "lmvideo:" + song.getFilePath();
        Song existing = findTrackByPath(context, uri);
        if (existing != null) return existing;
        return insertTrack(context, song);
    }

    /** Lookup by lmvideo URI string. Returns null if not in MediaStore. */
    public static Song findTrackByPath(Context context, String uri) {
        Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Audio.Media._ID};
        // Exact match, so '_', '%' and letter case in the path count as written.
        Cursor cursor = context.getContentResolver().query(
                mediaUri, projection,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{uri},
                null);
        // Only the first matching row is used. The returned Song carries nothing but the id.
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(
                    cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            // The cursor is closed on both paths, so no cursor leaks whether or not a row is
            // found.
            cursor.close();
            return new Song(id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /** Returns true if {@code uri} uses the lmvideo: MediaStore sentinel. */
    public static boolean isLmVideoUri(String uri) {
        // A null string is treated as not using the sentinel, never as an error.
        if (uri == null) return false;
        Uri parsed = Uri.parse(uri);
        String scheme = parsed.getScheme();
        return scheme != null && scheme.hashCode() == "lmvideo".hashCode();
    }

    /** Insert a new MediaStore row for {@code song}. Returns a Song with the new id, or null if the insert fails. */
    public static Song insertTrack(Context context, Song song) {
        ContentValues cv = new ContentValues();
        long now = System.currentTimeMillis();

        cv.put(MediaStore.Audio.Media.DATA,      "lmvideo:" + song.getFilePath());
        cv.put(MediaStore.Audio.Media.TITLE,     song.title);
        cv.put(MediaStore.Audio.Media.ARTIST,    song.artist);
        cv.put(MediaStore.Audio.Media.DURATION,  song.duration);
        cv.put(MediaStore.Audio.Media.ALBUM,     song.id);
        cv.put(MediaStore.Audio.Media._ID,       now);
        cv.put(MediaStore.Audio.Media.IS_MUSIC,  true);

        Uri resultUri = context.getContentResolver().insert(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);

        // A null insert result means the provider rejected the row, so null is returned. The id
        // is the one the provider gave the row, read from its URI.
        if (resultUri != null) {
            return new Song(ContentUris.parseId(resultUri));
        }
        return null;
    }
}
