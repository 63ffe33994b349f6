/*
 * Stores the launch time and the lengths of foreground and background spans in Preferences.
 * recordForegroundDuration, called on pause, and recordBackgroundDuration, called on resume, each
 * stamp the current time under their own key and subtract the other one's stamp, so each span runs
 * from the previous opposite transition. resetTimers zeroes every key, and a zero stamp counts as
 * no earlier transition. The log methods persist the span and build a Bundle carrying the device
 * id from LMApplication's instance.
 */
package com.melvora.audioplayer.common;

import android.os.Bundle;

import com.melvora.audioplayer.util.Preferences;

public class TimeTracker {

    /**
     * Stored in epoch milliseconds under TIME_AT_LAUNCH.
     */
    public void recordLaunchTime() {
        Preferences.put("TIME_AT_LAUNCH", System.currentTimeMillis());

    }

    public void logEvent(int type, String event) {

        // Any exception here is swallowed, such as the one caused by a null application instance
        // before onCreate.
        try {

            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putString("device_id", LMApplication.getInstance().deviceId);
            bundle.putLong("time_track", System.currentTimeMillis());

        } catch (Exception e) {
        }

    }

    public void logForegroundTime(long timeInForeground) {
        Preferences.put("TIME_IN_FOREGROUND", timeInForeground);

        try {

            Bundle bundle = new Bundle();
            bundle.putLong("time_in_foreground", timeInForeground);
            bundle.putString("device_id", LMApplication.getInstance().deviceId);
            bundle.putLong("time_track", System.currentTimeMillis());

        } catch (Exception e) {
        }

    }

    public void recordForegroundDuration() {

        // Stamps the moment of going to background, then measures back to the last resume stamp:
        // resumed at 10000 and paused at 25000 gives 15000 ms logged as foreground time.
        long timestamp = System.currentTimeMillis();
        Preferences.put("TIME_BEFORE_INTO_BACKGROUND", timestamp);

        long afterTime = Preferences.get("TIME_AFTER_INTO_BACKGROUND", (long) 0);
        // A zero stamp means there has been no resume since the last reset, so the first pause
        // after startup logs nothing.
        if (afterTime > 0 && timestamp > 0) {

            long diff = timestamp - afterTime;

            // Skips a zero or negative span, for example when the clock was set back.
            if (diff > 0) {

                // the stored value is read but not accumulated
                Preferences.get("TIME_IN_FOREGROUND", (long) 0);
                long inForeground = 0;

                inForeground += diff;

                logForegroundTime(inForeground);
            }

        }

    }

    public void logBackgroundTime(long timeInBackground) {
        Preferences.put("TIME_IN_BACKGROUND", timeInBackground);

        try {

            Bundle bundle = new Bundle();
            bundle.putLong("time_in_background", timeInBackground);
            bundle.putString("device_id", LMApplication.getInstance().deviceId);
            bundle.putLong("time_track", System.currentTimeMillis());

        } catch (Exception e) {
        }

    }

    public void recordBackgroundDuration() {

        // Mirrors recordForegroundDuration: paused at 25000 and resumed at 31000 logs 6000 ms of
        // background time.
        long timestamp = System.currentTimeMillis();
        Preferences.put("TIME_AFTER_INTO_BACKGROUND", timestamp);

        long beforeTime = Preferences.get("TIME_BEFORE_INTO_BACKGROUND", (long) 0);
        if (beforeTime > 0 && timestamp > 0) {

            long diff = timestamp - beforeTime;

            if (diff > 0) {

                // the stored value is read but not accumulated
                Preferences.get("TIME_IN_BACKGROUND", (long) 0);
                long inBackground = 0;

                inBackground += diff;

                logBackgroundTime(inBackground);
            }

        }

    }


    /**
     * Zeroes every timing key, so the first pause and the first resume after startup find no
     * earlier stamp.
     */
    public void resetTimers() {

        Preferences.put("TIME_AT_LAUNCH", (long) 0);
        Preferences.put("TIME_AT_EXIT_APP", (long) 0);

        Preferences.put("TIME_AFTER_INTO_BACKGROUND", (long) 0);
        Preferences.put("TIME_BEFORE_INTO_BACKGROUND", (long) 0);

        Preferences.put("TIME_USE_APP", (long) 0);
        Preferences.put("TIME_IN_BACKGROUND", (long) 0);
        Preferences.put("TIME_IN_FOREGROUND", (long) 0);

    }
}
