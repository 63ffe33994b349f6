/*
 * Routes lifecycle events to AppLifecycleListener: ON_RESUME calls onMoveToForeground, ON_PAUSE
 * calls onMoveToBackground, and other events do nothing.
 */
package com.melvora.audioplayer.common;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class LMApplication_AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final LMApplication.AppLifecycleListener listener;
    LMApplication_AppLifecycleListener_LifecycleAdapter(LMApplication.AppLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onlyIfMissing, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Returns at once when onlyIfMissing is set, so neither handler runs on that pass.
        if (onlyIfMissing) return;
        if (event == Lifecycle.Event.ON_RESUME) {
            // With a logger present, the handler runs only if approveCall agrees for that method
            // name; with no logger it always runs.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                listener.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                listener.onMoveToBackground();
            }
            return;
        }
    }
}
