package com.melvora.audioplayer.common;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.melvora.audioplayer.config.PlistLoader;
import com.melvora.audioplayer.config.ads.InterstitialAdManager;
import com.melvora.audioplayer.config.callback.PlistCallback;
import com.melvora.audioplayer.library.ThumbnailRequestHandler;
import com.melvora.audioplayer.element.coreplayer.receiver.RemoteControlReceiver;
import com.melvora.audioplayer.libs.timer.CountdownHelper;
import com.melvora.audioplayer.util.AppHelper;
import com.melvora.audioplayer.util.Preferences;
import com.squareup.picasso.Picasso;

/**
 * Process-wide application object. onCreate stores it in the static instance that every other
 * class reads through getInstance.
 */
public class LMApplication extends Application {

    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set at the start of onCreate. Before that, both static getters return null.
     */
    private static LMApplication instance;

    private PlistLoader billingManager;
    public boolean isFirstResume = true;

    private CountdownHelper sleepTimer;

    public boolean showAds = true;
    public boolean isActive = true;

    private RemoteControlReceiver remoteControlReceiver;

    public boolean isInBackground = false;
    public boolean showProPrompt = false;

    /**
     * A value above zero arms a one-time event in onMoveToBackground, which sets it back to 0
     * after logging.
     */
    public long backgroundTimestamp = 0;

    public TimeTracker timeTracker;
    public String deviceId;

    /**
     * Registered with the process lifecycle, so pause and resume mean the whole app leaving or
     * entering the foreground, not a single activity.
     */
    public class AppLifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onMoveToBackground() {

            try {
                // Any exception from the timer or the billing chain is swallowed, so lifecycle
                // dispatch to other observers is never interrupted.
                timeTracker.recordForegroundDuration();

                // Needs a purchase, an armed timestamp and more than 3500 ms since it was set.
                // Example: set at 10000 and paused at 14000 gives 4000, so the event is logged
                // once.
                if (getInstance().getBillingManager().getAdsFacade().getAdsManager().isInterstitialLoaded() &&
                        getInstance().backgroundTimestamp > 0 &&
                        (System.currentTimeMillis() - getInstance().backgroundTimestamp > 3500L)) {

                    // log event
                    getInstance().timeTracker.logEvent(getInstance().getBillingManager().getAdsFacade().getAdsManager().getInterstitialStatus(), InterstitialAdManager.eventImpression);

                    // reset timestamp
                    getInstance().backgroundTimestamp = 0;

                }

            } catch (Exception e) {
            }

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onMoveToForeground() {

            try {
                // Stores the resume time and logs how long the app was away since the last pause.
                timeTracker.recordBackgroundDuration();

            } catch (Exception e) {
            }

            isInBackground = false;

            // Skipped on the first resume after launch. isFirstResume is cleared below only after
            // this check, so the prompt can appear from the second resume on.
            if (!isFirstResume && showProPrompt && !getBillingManager().getAdsFacade().getProStatus().isPro()) {

                getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7775);

            }

            if (isFirstResume) {
                isFirstResume = false;
            }

        }
    }

    /**
     * Same object as getInstance.
     */
    public static LMApplication getApplicationInstance() {
        return instance;
    }

    public static LMApplication getInstance() {
        return instance;
    }

    private void initLogging() {
        Preferences.LogConfigBuilder builder = new Preferences.LogConfigBuilder();
        builder.setContext(this)
                .setTag(this.getPackageName())
                .setLogLevel(0)
                .setEnabled(true)
                .build();

    }

    /**
     * app billing
     *
     * @return PlistLoader
     */

    public PlistLoader getBillingManager() {
        // Created on first use and reused after that. The null check is not synchronized.
        if (billingManager == null) {
            billingManager = new PlistLoader(this.getApplicationContext());
        }

        return billingManager;
    }

    /**
     * sleep timer
     *
     * @return CountdownHelper
     */

    public CountdownHelper getSleepTimer() {
        if (sleepTimer == null) {
            sleepTimer = new CountdownHelper(this);
        }

        return sleepTimer;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Comes before everything else so that code run below, and its callbacks, can reach
        // getInstance.
        instance = this;

        // register lifecycle listener
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LMApplication.AppLifecycleListener());

        // The lifecycle listener above is added before any other setup.
        initLogging();

        // init picasso
        ThumbnailRequestHandler thumbnailRequestHandler = new ThumbnailRequestHandler();
        Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
        Picasso picasso = builder.addRequestHandler(thumbnailRequestHandler).build();
        // Picasso accepts a singleton only once and only before Picasso.get() is first used. The
        // adapters call Picasso.get(), so they get this instance with the thumbnail handler.
        Picasso.setSingletonInstance(picasso);

        // register media button receiver
        if (remoteControlReceiver == null) {
            // register an event receiver to receive media button change
            remoteControlReceiver = new RemoteControlReceiver();

            IntentFilter eventFilter = new IntentFilter();
            eventFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            // Registered once per process and unregistered in onTerminate.
            registerReceiver(remoteControlReceiver, eventFilter);
        }

        // init billing
        getBillingManager().loadLocalPlist(new PlistCallback() {
            @Override
            public void onResult(Error error, String message) {

                if (error != null) {
                    return;
                }

                // Only on a successful load. A stored pro flag restores the store's pro state, and
                // errors leave it untouched.
                boolean isProVersion = Preferences.get("IsProVersion", false);
                if (isProVersion) {
                    getBillingManager().getAdsFacade().getProStatus().activatePro();
                }

            }
        });

        // The online config is requested only for non-pro users with a network connection.
        if (!getBillingManager().getAdsFacade().getProStatus().isPro() && AppHelper.getInstance(this.getApplicationContext()).isNetworkAvailable()) {
            getBillingManager().loadOnlinePlist(new PlistCallback() {
                @Override
                public void onResult(Error error, String message) {

                    if (error != null) {
                        return;
                    }

                    boolean isProVersion = Preferences.get("IsProVersion", false);
                    if (isProVersion) {
                        getBillingManager().getAdsFacade().getProStatus().activatePro();
                    }

                }
            });
        }


        // download others info
        if (AppHelper.getInstance(this.getApplicationContext()).isNetworkAvailable()) {
            getBillingManager().loadOnlineParser(new PlistCallback() {
                @Override
                public void onResult(Error error, String message) {

                }
            });
        }

        // Counts process starts. The default is 0, so the first launch stores 1.
        int launchAppCount = Preferences.get("RateLaunchAppCount", 0);
        launchAppCount += 1;
        Preferences.put("RateLaunchAppCount", launchAppCount);

        // init time tracker
        timeTracker = new TimeTracker();

        // reset
        timeTracker.resetTimers();

        // launch time
        if (timeTracker != null) {
            timeTracker.recordLaunchTime();
        }

        // The timers were just reset, so TIME_AFTER_INTO_BACKGROUND is 0 here and
        // recordForegroundDuration only stores the current time. If reading ANDROID_ID throws,
        // deviceId stays null.
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = android_id;

            // foreground duration
            timeTracker.recordForegroundDuration();

        } catch (Exception e) {
        }

    }

    /**
     * Android does not call onTerminate on production devices, so this cleanup cannot be relied on
     * there.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

        // unregister media receiver
        if (remoteControlReceiver != null) {
            unregisterReceiver(remoteControlReceiver);
        }

        // release sleep timer
        if (sleepTimer != null) {
            sleepTimer = null;
        }

    }

}
