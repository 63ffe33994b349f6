/*
 * Decides whether artist and album images may be loaded, based on two shared preferences and, when
 * needed, the active network type. A lazily created single instance holds the application context
 * and the default shared preferences.
 */
package com.melvora.audioplayer.element.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public final class ArtworkPolicy {
    /**
     * Static, and reassigned by every constructor call, so a direct new ArtworkPolicy replaces the
     * context and preferences that the shared instance reads.
     */
    private static Context appContext;
    private static SharedPreferences preferences;

    private static ArtworkPolicy instance;

    private ConnectivityManager connectivityManager = null;

    public ArtworkPolicy(Context context) {
        appContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static final ArtworkPolicy getInstance(Context context) {
        if(instance == null) {
            instance = new ArtworkPolicy(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns false when "artist_album_image" is off. Otherwise it returns true when
     * "artist_album_image_mobile" is on, and only on Wi-Fi when it is off. Both keys default to
     * true, so with nothing saved images are allowed on any network.
     */
    public boolean isArtworkAllowed() {
        boolean isArtworkAllowed = preferences.getBoolean("artist_album_image", true);
        if(!isArtworkAllowed) return false;

        boolean isAllowOnMobile = preferences.getBoolean("artist_album_image_mobile", true);
        if(isAllowOnMobile) {
            return true;
        } else {
            boolean isAllowed = false;

            if(connectivityManager == null) {
                connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            // With no active network, info is null and the method returns false.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                isAllowed = true;
            }

            return isAllowed;
        }
    }
}
