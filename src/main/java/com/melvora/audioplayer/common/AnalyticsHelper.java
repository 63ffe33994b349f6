/*
 * Reports a fragment as the current Firebase Analytics screen of its activity.
 */
package com.melvora.audioplayer.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void trackScreen(Activity activity, Fragment fragment) {
        // Uses the fragment's simple class name as both the screen name and the screen class
        // override.
        analytics.setCurrentScreen(activity, fragment.getClass().getSimpleName(),
                fragment.getClass().getSimpleName());
    }

}
