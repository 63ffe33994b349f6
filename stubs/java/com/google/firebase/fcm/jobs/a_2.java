package com.google.firebase.fcm.jobs;

import android.content.Context;

/**
 * Stand-in for the push SDK's job scheduler (not served to this build): a(Context) gives the
 * scheduler, a() schedules its jobs, which here are none.
 */
public class a_2 {
    private static a_2 instance;

    public static a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a() {
    }
}
