package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's initializer. There is no SDK to start, so it only keeps the app id.
 */
public class i {
    private static String appId;

    public static void a(Context context, String id) {
        appId = id;
    }
}
