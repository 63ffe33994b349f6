/*
 * Gson reads one entry of a provider's screen list into these fields. percent is null when the
 * entry carries no gate object, so readers must check it before calling its getters.
 */
package com.melvora.audioplayer.ads.config;

/**
 * Ad settings of one screen ("Default" for all): the ad unit key ("11" is the placeholder) and
 * the gate of each action.
 */
public class ScreenConfig {
    private String screenName;
    private String adsKey;
    private ActionPercent percent;

    public String getScreenName() {
        return screenName;
    }

    public String getAdsKey() {
        return adsKey;
    }

    public ActionPercent getPercent() {
        return percent;
    }
}
