/*
 * Implemented by callers of PlistLoader to learn how a local or online load ended.
 */
package com.melvora.audioplayer.config.callback;

/**
 * Result of a config load: an Error, or null and a message.
 */
public interface PlistCallback {
    void onResult(Error error, String message);
}
