/*
 * The constructor ignores its arguments and keeps no state. isLoaded and isShowingAd always answer
 * false and show does nothing, so callers that test isLoaded always take their no-ad path.
 */
package com.melvora.audioplayer.config.ads;

import android.content.Context;

/**
 * A full-screen ad for one ad unit and action key. The ad SDK is replaced in this build by a
 * stand-in that serves no interstitials, so none loads and show has nothing to present.
 */
public class InterstitialAdManager {
    public static String eventImpression = "interstitial_impression";
    /**
     * The request code the ad screen reports back with (see ActivitySplash.onActivityResult).
     */
    private static final int REQUEST_CODE = 1011;

    public InterstitialAdManager(Context context, String unitId, int key) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(boolean playerStopped, int key) {
    }

    /**
     * A fixed code, whatever unit or key this manager was built with.
     */
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public boolean isShowingAd() {
        return false;
    }
}
