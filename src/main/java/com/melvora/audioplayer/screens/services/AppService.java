/*
 * Receives Firebase Cloud Messaging messages and token refreshes, and passes both straight to
 * FCMService without extra handling.
 */
package com.melvora.audioplayer.screens.services;

import com.google.firebase.fcm.main.FCMService;
import com.google.firebase.messaging.RemoteMessage;

public class AppService extends FCMService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

}
