/*
 * Pairs an ad provider name with that provider's app id, as read by Gson.
 */
package com.melvora.audioplayer.ads.config;

public class AppInfo {
    private String provider;
    private String appId;

    public String getProvider() {
        return provider;
    }

    public String getAppId() {
        return appId;
    }
}
