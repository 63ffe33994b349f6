/*
 * The version part of the config: a version number and a pro flag. The flag is the only field
 * callers can change after Gson has filled it.
 */
package com.melvora.audioplayer.ads.config;

public class VersionInfo {
    private int version;
    private boolean proVersion;

    public int getVersion() {
        return version;
    }

    public boolean isProVersion() {
        return proVersion;
    }

    public void setProVersion(boolean proVersion) {
        this.proVersion = proVersion;
    }
}
