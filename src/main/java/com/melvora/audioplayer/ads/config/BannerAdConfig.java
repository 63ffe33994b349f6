/*
 * Banner settings of one ad provider: the provider name and its list of per-screen settings, read
 * by Gson.
 */
package com.melvora.audioplayer.ads.config;

import java.util.List;

public class BannerAdConfig {
    private String provider;
    private List<ScreenConfig> screens;

    public String getProvider() {
        return provider;
    }

    public Iterable<ScreenConfig> getScreens() {
        return screens;
    }
}
