/*
 * Callback taking an Error value together with a message string.
 */
package com.melvora.audioplayer.config.listener;

public interface AdErrorListener {
    void onError(Error error, String message);
}
