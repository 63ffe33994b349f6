/*
 * Wraps one ad SDK AdView created for a single unit id and exposes it through getAdView. loadAd
 * sets the listener before sending a fresh request, so that request's result reaches it, and each
 * call replaces the previous listener.
 */
package com.melvora.audioplayer.config.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * One banner of the ad SDK for one ad unit.
 */
public class AdBanner {
    private AdView adView;

    public AdBanner(Context context, String unitId) {
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
    }

    public AdView getAdView() {
        return adView;
    }

    public void loadAd(AdListener listener) {
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
