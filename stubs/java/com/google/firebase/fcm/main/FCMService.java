package com.google.firebase.fcm.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.d;

/**
 * Stand-in for the push SDK's messaging service (not served to this build): messages a(d) and new
 * tokens a(String) are accepted and dropped.
 */
public class FCMService extends Service {

    public void a(d remoteMessage) {
    }

    public void a(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
