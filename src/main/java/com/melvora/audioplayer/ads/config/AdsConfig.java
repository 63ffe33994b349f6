/*
 * Mirrors the ads section of the config JSON, which Gson fills in PlistLoader.applyConfig. The
 * lists are exposed only as Iterable, and a list is null when the JSON lacks its key, so readers
 * must check before walking it.
 */
package com.melvora.audioplayer.ads.config;

import java.util.List;

/**
 * The ads part of the app config: which provider shows ads, each provider's app id, and the
 * banner and interstitial settings per provider.
 */
public class AdsConfig {
    private String adsShow;
    private List<AppInfo> appIds;
    private List<BannerAdConfig> bannerAds;
    private List<InterstitialAdConfig> interstitialAds;

    public String getAdsShow() {
        return adsShow;
    }

    public Iterable<AppInfo> getAppIds() {
        return appIds;
    }

    public Iterable<BannerAdConfig> getBannerAds() {
        return bannerAds;
    }

    public Iterable<InterstitialAdConfig> getInterstitialAds() {
        return interstitialAds;
    }
}
