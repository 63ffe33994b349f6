/*
 * Tells whether one of the app's own screens is in front by checking each of the app's tasks; it
 * takes no context and uses the application instance instead.
 */
package com.melvora.audioplayer.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.melvora.audioplayer.common.LMApplication;

public class AdActivityChecker {

    /**
     * True when a task of the app has one of the app's own activities on top, not an ad screen
     * of the ad SDK.
     */
    public static boolean isOwnNonAdActivityOnTop() {
        Context context = LMApplication.getInstance();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no app tasks the loop never runs and the answer is false.
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            // A top activity counts as the app's own when its class name begins with the package
            // name; any other class, or no top activity, lets the loop go on.
            if (top != null && top.getClassName().startsWith(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
