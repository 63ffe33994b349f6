package com.google.firebase.fcm.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for the push SDK's messaging service (not served to this build): messages
 * onMessageReceived(RemoteMessage) and new tokens onNewToken(String) are accepted and dropped.
 */
public class FCMService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
