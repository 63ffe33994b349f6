package com.google.firebase.messaging;

/**
 * Stand-in for the push SDK's remote message (the push SDK calls outside servers and is not
 * brought into this build).
 */
public class RemoteMessage {
}
