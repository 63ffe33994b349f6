package com.melvora.audioplayer.common;

/**
 * Single-result callback taking an Error, if any, and an integer code.
 */
public interface ErrorCallback {

    void onResult(Error error, int code);

}
