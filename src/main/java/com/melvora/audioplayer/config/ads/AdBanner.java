package com.melvora.audioplayer.config.ads;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.e;

/**
 * One banner of the ad SDK for one ad unit.
 */
public class AdBanner {
    private e adView;

    public AdBanner(Context context, String unitId) {
        adView = new e(context);
        adView.a(unitId);
    }

    public e getAdView() {
        return adView;
    }

    public void loadAd(a_2 listener) {
        adView.a(listener);
    }
}
