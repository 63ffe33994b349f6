/*
 * Keeps the context given at construction and a remote config source supplied later through
 * setRemoteSource; its cache maps start empty, its time fields start at zero, and the timeout
 * field starts at 50000 ms.
 */
package com.melvora.audioplayer.config.manager;

import android.content.Context;

import com.melvora.audioplayer.config.ads.AdBanner;
import com.melvora.audioplayer.ads.config.EmptyConfig;

import java.util.HashMap;

public class AdLoader {
    private HashMap<String, AdBanner> bannerCache = new HashMap<>();
    private Context context;
    private EmptyConfig remoteSource;
    private HashMap<String, Object> remoteValues = new HashMap<>();
    private HashMap<String, Object> settingValues = new HashMap<>();
    private HashMap<String, Object> unitCache = new HashMap<>();
    private long lastLoadTime = 0;
    private long lastCheckTime = 0;
    private long cacheTimeoutMs = 50000;

    public AdLoader(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier source; null is stored as given.
     */
    public void setRemoteSource(EmptyConfig source) {
        this.remoteSource = source;
    }
}
