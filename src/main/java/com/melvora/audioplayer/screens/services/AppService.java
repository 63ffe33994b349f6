package com.melvora.audioplayer.screens.services;

import com.google.firebase.fcm.main.FCMService;
import com.google.firebase.messaging.d;

/**
 * Both overrides only forward the message and the token to FCMService.
 */
public class AppService extends FCMService{

    @Override
    public void a(d remoteMessage) {
        super.a(remoteMessage);
    }

    @Override
    public void a(String token) {
        super.a(token);
    }

}
