/*
 * Gson fills these fields from one entry of the ads section's interstitial list. The actions are
 * kept as a plain array, and each field is null when the entry has no matching key.
 */
package com.melvora.audioplayer.ads.config;

import com.melvora.audioplayer.config.ads.EventPayload;

import java.util.List;

/**
 * A provider's interstitial settings: its screens and the ad units of the app's actions.
 */
public class InterstitialAdConfig {
    private String provider;
    private List<ScreenConfig> screens;
    private EventPayload[] actions;

    public String getProvider() {
        return provider;
    }

    public Iterable<ScreenConfig> getScreens() {
        return screens;
    }

    public EventPayload[] getActions() {
        return actions;
    }
}
