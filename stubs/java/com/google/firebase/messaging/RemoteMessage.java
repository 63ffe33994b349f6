package com.google.firebase.messaging;

/**
 * Stand-in for the push SDK's remote message (not served to this build).
 */
public class RemoteMessage {
}
