package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: a() loaded, a(int) failed with a code, b() opened,
 * c() closed, d() left the app. All do nothing unless overridden.
 */
public class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
