/*
 * Builds a view intent for a track's watch page from a setting read on each call, and starts it
 * from the caller's context or the application context.
 */
package com.melvora.audioplayer.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an online track on the search site, whose address comes from the "SearchSiteUrl" setting.
 */
public class TrackShare {

    /**
     * Starts a view of the track's watch page. newTask starts it in a new task from the
     * application context, so a caller may hold a context that is already gone.
     */
    public static void shareTrack(String trackId, Context context, boolean newTask) {
        // Uri.encode escapes the id, so a space in it is sent as %20 in the query.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Preferences.getString("SearchSiteUrl", "https://www.youtube.com") + "/watch?v=" + Uri.encode(trackId)));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The application context needs FLAG_ACTIVITY_NEW_TASK, which is why the flag and the
            // context change together.
            context = context.getApplicationContext();
        }
        context.startActivity(intent);
    }
}
