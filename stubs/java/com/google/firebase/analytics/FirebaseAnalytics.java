package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics SDK (it calls outside servers and is not brought into this build):
 * screen views are dropped.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Empty body, so nothing is recorded; the real method records the screen view.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
