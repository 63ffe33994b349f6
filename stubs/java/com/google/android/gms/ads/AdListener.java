/*
 * Lacks the SDK's onAdOpened, onAdClosed and onAdClicked callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: onAdLoaded() when an ad has loaded,
 * onAdFailedToLoad(int) with an error code when it has not. Both do nothing unless overridden.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
