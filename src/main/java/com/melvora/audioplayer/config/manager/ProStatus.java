/*
 * Holds the version info that decides pro status; isPro stays false until setState supplies one.
 */
package com.melvora.audioplayer.config.manager;

import com.melvora.audioplayer.ads.config.VersionInfo;
import com.melvora.audioplayer.util.Preferences;

public class ProStatus {
    private VersionInfo state;

    public int getState() {
        return this.state.getVersion();
    }

    public void setState(VersionInfo newState) {
        this.state = newState;
    }

    public boolean isPro() {
        return this.state != null && this.state.isProVersion();
    }

    /**
     * Persists the flag before updating the state object. Both this method and getState need
     * setState to have been called first.
     */
    public void activatePro() {
        Preferences.putBoolean("IsProVersion", true);
        this.state.setProVersion(true);
    }
}
