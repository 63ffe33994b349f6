/*
 * Holds one gate number per app action, and each getter returns its field unchanged. A key missing
 * from the config JSON leaves its field at the int default of zero.
 */
package com.melvora.audioplayer.ads.config;

/**
 * The ad gate of each action: for launch the chance in percent, for the others the time in
 * milliseconds since the last ad (negative turns the action off). See AdsManager.canShowAd.
 */
public class ActionPercent {
    /**
     * Gson sets this field and its siblings by field name, since there are no setters, so renaming
     * a field stops the matching JSON key from being read.
     */
    private int actionLaunchApp;
    private int actionPlayTrack;
    private int actionOpenEqualizer;
    private int actionAddPlayList;
    private int actionSearchTrack;
    private int actionReLaunchApp;
    private int actionOpenFromDetail;
    private int actionOpenSetting;
    private int actionCloseFromDetail;

    public int getActionLaunchApp() {
        return actionLaunchApp;
    }

    public int getActionPlayTrack() {
        return actionPlayTrack;
    }

    public int getActionOpenEqualizer() {
        return actionOpenEqualizer;
    }

    public int getActionAddPlayList() {
        return actionAddPlayList;
    }

    public int getActionSearchTrack() {
        return actionSearchTrack;
    }

    public int getActionReLaunchApp() {
        return actionReLaunchApp;
    }

    public int getActionOpenFromDetail() {
        return actionOpenFromDetail;
    }

    public int getActionOpenSetting() {
        return actionOpenSetting;
    }

    public int getActionCloseFromDetail() {
        return actionCloseFromDetail;
    }
}
