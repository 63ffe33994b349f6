/*
 * Gives a header its cover by taking the first song's uri as it stands; the context argument is
 * not read, and songs after the first never change the result.
 */
package com.melvora.audioplayer.element.image;

import android.content.Context;

import com.melvora.audioplayer.model.Song;

import java.util.List;

/**
 * Picks the cover image source of a song list for a header.
 */
public class CoverUtils {

    /**
     * Returns the first song's artwork uri, or null for an empty list, because Picasso rejects an
     * empty path but takes null as "no image".
     */
    public static String createCover(Context context, List<Song> songs) {
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        return songs.get(0).getUri();
    }
}
