/*
 * Callback contract reporting whether a requested set of permissions was granted.
 */
package com.melvora.audioplayer.element.permission;

public interface PermissionCallback {
    void onPermissionGranted();
    void onPermissionDenied();
}
