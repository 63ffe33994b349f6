package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view (the real SDK calls outside servers and is not brought
 * into this build). It "loads" at once and shows a plain placeholder strip.
 */
public class AdView extends TextView {

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /** Sets the ad unit this banner shows. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener that loadAd reports to. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads the banner: the stand-in has nothing to fetch, so it reports loaded at once. */
    public void loadAd(AdRequest request) {
        // Reports loaded at once, on the caller's thread, ignoring request and ad unit; the real
        // AdView fetches an ad and reports later.
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
