/*
 * Routes runtime permission requests to callbacks through a static list of pending
 * PermissionRequest objects. requestPermissions calls back at once if every permission is already
 * held; otherwise it stores a request with a random code and asks the system for the permissions.
 * The activity's permission result must then be passed to handleResult, which finds the stored
 * request by code, fires granted or denied, and removes it. The pending list is shared by all
 * callers.
 */
package com.melvora.audioplayer.element.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionHelper {
    private static ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // A probe carrying only the code is enough to find the stored request, because
        // PermissionRequest equality compares request codes alone.
        PermissionRequest request = new PermissionRequest(requestCode);
        if (pendingRequests.contains(request)) {
            request = pendingRequests.get(pendingRequests.indexOf(request));
            if (allGranted(grantResults)) {
                request.getCallback().onPermissionGranted();
            }
            else
                request.getCallback().onPermissionDenied();

            // Removing the request means each callback fires at most once; results whose code is
            // not pending are ignored.
            pendingRequests.remove(request);
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // Without a callback nothing is requested at all.
        if (callback == null)
            return;

        if (hasPermissions(activity, permissions)) {
            callback.onPermissionGranted();
            return;
        }

        PermissionRequest request = new PermissionRequest(new ArrayList<String>(Arrays.asList(permissions)), callback);
        pendingRequests.add(request);

        ActivityCompat.requestPermissions(activity, permissions, request.getRequestCode());
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission that is not held; an empty permissions array counts as
            // all held.
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty result array, as an interrupted or cancelled request gives, counts as not granted.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }
}
