package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request: an empty request, made with
 * new AdRequest.Builder().build().
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
