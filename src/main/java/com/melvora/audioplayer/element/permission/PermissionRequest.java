/*
 * Pairs a callback with a request code so a permission result can be matched back to it. Equality
 * and hash use only the code, so a code-only instance from the first constructor finds the stored
 * one in a list.
 */
package com.melvora.audioplayer.element.permission;

import java.util.ArrayList;
import java.util.Random;

public class PermissionRequest {
    private static Random random;

    private int requestCode;
    private ArrayList<String> permissions;
    private PermissionCallback callback;

    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionRequest(ArrayList<String> permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;

        // One Random is created lazily on first use and shared by all later requests.
        if (random == null)
            random = new Random();

        // The bound is exclusive, so codes fall in 0 to 32767, which fits in 16 bits.
        this.requestCode = random.nextInt(Short.MAX_VALUE + 1);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public PermissionCallback getCallback() {
        return this.callback;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof PermissionRequest)) return false;

        if (((PermissionRequest) obj).requestCode == this.requestCode)
            return true;
        
        return false;
    }

    @Override
    public int hashCode() {
        return requestCode;
    }
}
