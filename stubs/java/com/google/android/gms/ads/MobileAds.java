package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's initializer. There is no SDK to start, so it only keeps the app id.
 */
public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String id) {
        // Only stores the id; the real SDK starts up here.
        appId = id;
    }
}
