/*
 * Decides when and where ads appear. setConfig must run first: it picks the app id, the banner key
 * and the interstitial settings for the provider named by getAdsShow, builds the AdUnitQueue and
 * initializes MobileAds. Banners are cached per activity class name and attached to that
 * activity's ad_container. Interstitials are created by scheduleScreenBroadcast and shown through
 * showInterstitial. canShowAd gates them per event key using settingValues and lastShownTime,
 * which showInterstitial and the launch-app case update.
 */
package com.melvora.audioplayer.config.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.config.ads.AdBanner;
import com.melvora.audioplayer.config.ads.EventPayload;
import com.melvora.audioplayer.config.ads.InterstitialAdManager;
import com.melvora.audioplayer.ads.config.AdsConfig;
import com.melvora.audioplayer.ads.config.AppInfo;
import com.melvora.audioplayer.ads.config.BannerAdConfig;
import com.melvora.audioplayer.ads.config.InterstitialAdConfig;
import com.melvora.audioplayer.ads.config.ScreenConfig;
import com.melvora.audioplayer.util.AdActivityChecker;
import com.melvora.audioplayer.util.Preferences;

import java.util.HashMap;
import java.util.Random;

public class AdsManager {
    /**
     * Maps a screen name (the activity class name in showBanner) to its banner, which is built on
     * first request and reused after that.
     */
    private HashMap<String, AdBanner> bannerCache = new HashMap<>();
    private Context context;
    private AdsConfig config;
    private InterstitialAdManager interstitial;
    private AdBanner currentBanner;
    private AdUnitQueue adUnits;
    private String appId;
    /**
     * Filled by loadAdKeys: the banner ad key under AdsKey plus four per-action values.
     */
    private HashMap<String, Object> remoteValues = new HashMap<>();
    /**
     * Filled by loadInterstitialUnits: the interstitial ad key under AdsKey and the nine
     * per-action thresholds that canShowAd reads.
     */
    private HashMap<String, Object> settingValues = new HashMap<>();
    /**
     * Epoch milliseconds of the last shown interstitial or granted launch-app ad; starting at 0
     * makes the first interval check pass for any non-negative threshold.
     */
    private long lastShownTime = 0;
    private long currentTime = 0;
    private long timeoutMs = 120000;
    boolean enabled = true;

    public AdsManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null while no banner key is loaded, and caches nothing in that case, so a later call
     * can still succeed. Otherwise the first call for a screen builds a banner with that key and
     * later calls return the same instance.
     */
    public AdBanner getBannerForScreen(String screenName) {
        if (bannerCache.get(screenName) == null) {
            if (remoteValues.get("AdsKey") == null) {
                return null;
            }
            currentBanner = new AdBanner(context, remoteValues.get("AdsKey").toString());
            bannerCache.put(screenName, currentBanner);
        } else {
            currentBanner = bannerCache.get(screenName);
        }
        return currentBanner;
    }

    /**
     * Null until loadInterstitialUnits finds the active provider with a non-empty action list.
     */
    public AdUnitQueue getAdUnits() {
        return adUnits;
    }

    /**
     * Does nothing for pro users or when no interstitial key is loaded. Every other call replaces
     * the interstitial with a new one for this key. Key 7770 then posts SHOW_HOME after 20 s, and
     * key 7772 posts SHOW_EQUALIZER after 2 s. Other keys stop once the interstitial has been
     * created.
     */
    public void scheduleScreenBroadcast(int key) {
        if (!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            if (settingValues.get("AdsKey") == null) {
                return;
            }
            String id = settingValues.get("AdsKey").toString();
            this.interstitial = new InterstitialAdManager(this.context, id, key);
            try {
                Handler handler;
                Runnable r;
                long msDelay;
                if (key == 7770) {
                    // A no-argument Handler binds to the calling thread's Looper. On a thread
                    // without one the constructor throws, the catch below discards the exception,
                    // and no broadcast is posted.
                    handler = new Handler();
                    r = new Runnable() {
                        public void run() {
                            // Checked when the delay ends rather than when scheduled, so a prompt
                            // shown in the meantime suppresses the broadcast.
                            if (!LMApplication.getInstance().showProPrompt) {
                                Intent intent = new Intent("SHOW_HOME");
                                LocalBroadcastManager.getInstance(LMApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    };
                    msDelay = 20000;
                } else if (key == 7772) {
                    handler = new Handler();
                    r = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("SHOW_EQUALIZER");
                            LocalBroadcastManager.getInstance(LMApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
                        }
                    };
                    msDelay = 2000;
                } else {
                    return;
                }
                handler.postDelayed(r, msDelay);
            } catch (Exception e) {
            }
        }
    }

    public void showBanner(Activity activity) {
        final LinearLayout adContainer = activity.findViewById(R.id.ad_container);
        if (!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro() && adContainer != null) {
            final AdBanner banner = getBannerForScreen(activity.getClass().getName());
            if (banner == null) {
                return;
            }
            final AdView adView = banner.getAdView();
            if (adView != null) {
                boolean isLoaded;
                // The tag holds the loaded flag set by the listener below; an untagged view counts
                // as not loaded.
                if (adView.getTag() == null) {
                    isLoaded = false;
                } else {
                    isLoaded = (Boolean) adView.getTag();
                }
                if (isLoaded) {
                    // The same banner is reused when an activity of the same class is created
                    // again. A view can have only one parent, so it is detached from the old
                    // container before being added here.
                    adContainer.removeAllViews();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    return;
                }
                // On onAdLoaded the view is attached if it is free, or just revealed if it is
                // already in this container, and then marked loaded. On onAdFailedToLoad the
                // container is hidden and the view marked not loaded.
                banner.loadAd(new AdListener() {
                    public void onAdLoaded() {
                        if (adView.getParent() == null) {
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            adContainer.setVisibility(View.VISIBLE);
                        } else if (adView.getParent().equals(adContainer)) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                        banner.getAdView().setTag(true);
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        adContainer.setVisibility(View.GONE);
                        banner.getAdView().setTag(false);
                    }
                });
            }
        }
    }

    /**
     * Order matters: appId is needed by the final call, and both loaders read the config just
     * stored.
     */
    public void setConfig(AdsConfig config) {
        this.config = config;
        this.appId = findAppId();
        loadAdKeys();
        loadInterstitialUnits();
        MobileAds.initialize(this.context, this.appId);
    }

    /**
     * Updates lastShownTime only when the ad reports loaded, which restarts canShowAd's intervals.
     * show is called in both cases.
     */
    public void showInterstitial(boolean stopped, int key) {
        if (this.interstitial != null) {
            if (this.interstitial.isLoaded()) {
                this.lastShownTime = System.currentTimeMillis();
            }
            this.interstitial.show(stopped, key);
        }
    }

    /**
     * Returns the id of the first app entry whose provider matches getAdsShow, ignoring case, or
     * an empty string when none does. config must already be set.
     */
    public String findAppId() {
        for (AppInfo app : this.config.getAppIds()) {
            if (app.getProvider().equalsIgnoreCase(this.config.getAdsShow())) {
                return app.getAppId();
            }
        }
        return "";
    }

    /**
     * Needs loadInterstitialUnits to have stored the key's value, because unboxing a missing one
     * throws NullPointerException. Keys outside 7770 to 7778 return false. Apart from 7770, a case
     * passes when more milliseconds than its setting have elapsed since lastShownTime and the
     * setting is non-negative, so a negative setting disables that event. Example: with a setting
     * of 60000 and the last ad 45000 ms ago, 45000 > 60000 fails and false is returned.
     */
    public boolean canShowAd(int key) {
        boolean can = false;
        this.currentTime = System.currentTimeMillis();
        switch (key) {
            case 7770:
                // Shown with the configured percentage chance
                if (new Random().nextInt(99) + 1 <= (Integer) settingValues.get("ActionLaunchApp")) {
                    can = true;
                    this.lastShownTime = System.currentTimeMillis();
                    break;
                }
                break;
            case 7771:
                // Shown once the configured interval has passed since the last ad
                int mayADS_Track = (Integer) settingValues.get("ActionPlayTrack");
                if (this.currentTime - this.lastShownTime > mayADS_Track && mayADS_Track >= 0) {
                    can = true;
                    break;
                }
                break;
            case 7772:
                int mayADS_Equalizer = (Integer) settingValues.get("ActionOpenEqualizer");
                if (this.currentTime - this.lastShownTime > mayADS_Equalizer && mayADS_Equalizer >= 0) {
                    can = true;
                    break;
                }
                break;
            case 7773:
                int mayADS_AddPlayList = (Integer) settingValues.get("ActionAddPlayList");
                if (this.currentTime - this.lastShownTime > mayADS_AddPlayList && mayADS_AddPlayList >= 0) {
                    can = true;
                    break;
                }
                break;
            case 7774:
                int mayADS_SearchTrack = (Integer) settingValues.get("ActionSearchTrack");
                if (this.currentTime - this.lastShownTime > mayADS_SearchTrack && mayADS_SearchTrack >= 0) {
                    can = true;
                    break;
                }
                break;
            case 7775:
                int mayADS_ReLaunchApp = (Integer) settingValues.get("ActionReLaunchApp");
                if (this.currentTime - this.lastShownTime > mayADS_ReLaunchApp && mayADS_ReLaunchApp >= 0) {
                    can = true;
                }
                // Whatever the interval check gave, the result becomes false unless
                // AdActivityChecker.isOwnNonAdActivityOnTop() returns true.
                if (!AdActivityChecker.isOwnNonAdActivityOnTop()) {
                    can = false;
                    break;
                }
                break;
            case 7776:
                int mayADS_OpenFromDetail = (Integer) settingValues.get("ActionOpenFromDetail");
                if (this.currentTime - this.lastShownTime > mayADS_OpenFromDetail && mayADS_OpenFromDetail >= 0) {
                    can = true;
                    break;
                }
                break;
            case 7777:
                int mayADS_OpenSetting = (Integer) settingValues.get("ActionOpenSetting");
                if (this.currentTime - this.lastShownTime > mayADS_OpenSetting && mayADS_OpenSetting >= 0) {
                    can = true;
                    break;
                }
                break;
            case 7778:
                int mayADS_CloseFromDetail = (Integer) settingValues.get("ActionCloseFromDetail");
                if (this.currentTime - this.lastShownTime > mayADS_CloseFromDetail && mayADS_CloseFromDetail >= 0) {
                    can = true;
                    break;
                }
                break;
        }
        return can;
    }

    /**
     * Uses the first banner config for the active provider that has a screen named Default,
     * ignoring case, and stops there. Without a match remoteValues keeps its earlier content, and
     * getBannerForScreen keeps returning null if AdsKey was never stored.
     */
    public void loadAdKeys() {
        for (BannerAdConfig banner : this.config.getBannerAds()) {
            if (banner.getProvider().equalsIgnoreCase(this.config.getAdsShow())) {
                for (ScreenConfig screen : banner.getScreens()) {
                    if (screen.getScreenName().equalsIgnoreCase("Default")) {
                        this.remoteValues.put("AdsKey", screen.getAdsKey());
                        this.remoteValues.put("ActionLaunchApp", screen.getPercent().getActionLaunchApp());
                        this.remoteValues.put("ActionPlayTrack", screen.getPercent().getActionPlayTrack());
                        this.remoteValues.put("ActionOpenEqualizer", screen.getPercent().getActionOpenEqualizer());
                        this.remoteValues.put("ActionAddPlayList", screen.getPercent().getActionAddPlayList());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the current interstitial's request code, or -1 before scheduleScreenBroadcast has
     * created one.
     */
    public int getInterstitialStatus() {
        if (this.interstitial != null) {
            return this.interstitial.getRequestCode();
        }
        return -1;
    }

    /**
     * adUnits is replaced only when the matching provider lists actions. The loop goes on to later
     * configs until it finds one with a Default screen.
     */
    public void loadInterstitialUnits() {
        for (InterstitialAdConfig interstitialAd : this.config.getInterstitialAds()) {
            if (interstitialAd.getProvider().equalsIgnoreCase(this.config.getAdsShow())) {
                EventPayload[] units = interstitialAd.getActions();
                if (units != null && units.length > 0) {
                    this.adUnits = new AdUnitQueue(units);
                }
                for (ScreenConfig screen : interstitialAd.getScreens()) {
                    if (screen.getScreenName().equalsIgnoreCase("Default")) {
                        // A configured key other than "11" is saved to preferences, so it survives
                        // later configs that carry "11". The key actually used is the saved one;
                        // the literal placeholder id is used only when both the config and storage
                        // hold "11". Example: config "11" with "abc" saved earlier gives AdsKey
                        // "abc".
                        if (screen.getAdsKey().compareToIgnoreCase("11") != 0) {
                            Preferences.putString("Interstitial_Key", screen.getAdsKey());
                        }
                        String mayADS_Interstitial = Preferences.getString("Interstitial_Key", "11");
                        if (screen.getAdsKey().compareToIgnoreCase("11") == 0 && mayADS_Interstitial.compareToIgnoreCase("11") == 0) {
                            this.settingValues.put("AdsKey", "YOUR_INTERSTITIAL_AD_UNIT_ID");
                        } else {
                            this.settingValues.put("AdsKey", mayADS_Interstitial);
                        }
                        this.settingValues.put("ActionLaunchApp", screen.getPercent().getActionLaunchApp());
                        this.settingValues.put("ActionPlayTrack", screen.getPercent().getActionPlayTrack());
                        this.settingValues.put("ActionOpenEqualizer", screen.getPercent().getActionOpenEqualizer());
                        this.settingValues.put("ActionAddPlayList", screen.getPercent().getActionAddPlayList());
                        this.settingValues.put("ActionSearchTrack", screen.getPercent().getActionSearchTrack());
                        this.settingValues.put("ActionReLaunchApp", screen.getPercent().getActionReLaunchApp());
                        this.settingValues.put("ActionOpenFromDetail", screen.getPercent().getActionOpenFromDetail());
                        this.settingValues.put("ActionOpenSetting", screen.getPercent().getActionOpenSetting());
                        this.settingValues.put("ActionCloseFromDetail", screen.getPercent().getActionCloseFromDetail());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns isShowingAd() of the current interstitial, not isLoaded(), or false before any
     * interstitial exists.
     */
    public boolean isInterstitialLoaded() {
        if (this.interstitial == null) {
            return false;
        }
        return this.interstitial.isShowingAd();
    }

    /**
     * AdUnitQueue.showUnit uses this to choose between showing at once and scheduling a broadcast.
     * Returns false before any interstitial exists.
     */
    public boolean isInterstitialAvailable() {
        if (this.interstitial == null) {
            return false;
        }
        return this.interstitial.isLoaded();
    }
}
