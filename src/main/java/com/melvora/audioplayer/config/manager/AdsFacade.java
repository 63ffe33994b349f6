/*
 * Creates and owns one each of ProStatus, AdsManager, LanguageSelector and AdLoader, all sharing
 * the given context, and forwards each kind of config to the object that owns it. Other classes
 * reach the ads manager and the pro flag through this facade, as AdUnitQueue does via the
 * application singleton.
 */
package com.melvora.audioplayer.config.manager;

import android.content.Context;

import com.melvora.audioplayer.ads.config.AdsConfig;
import com.melvora.audioplayer.ads.config.EmptyConfig;
import com.melvora.audioplayer.ads.config.LangConfig;
import com.melvora.audioplayer.ads.config.VersionInfo;

public class AdsFacade {
    private Context context;
    private ProStatus proStatus;
    private AdsManager adsManager;
    private LanguageSelector languageSelector;
    private AdLoader adLoader;

    public AdsFacade(Context context) {
        this.context = context;
        this.proStatus = new ProStatus();
        this.adsManager = new AdsManager(this.context);
        this.languageSelector = new LanguageSelector();
        this.adLoader = new AdLoader(this.context);
    }

    public ProStatus getProStatus() {
        return this.proStatus;
    }

    public void setConfig(AdsConfig config) {
        this.adsManager.setConfig(config);
    }

    public void setProInfo(VersionInfo status) {
        this.proStatus.setState(status);
    }

    public void setRemoteConfig(EmptyConfig source) {
        this.adLoader.setRemoteSource(source);
    }

    /**
     * Selection happens at once against the current default locale, so a later locale change needs
     * another call.
     */
    public void setLanguageConfig(LangConfig config) {
        this.languageSelector.selectLanguage(config);
    }

    public AdsManager getAdsManager() {
        return this.adsManager;
    }
}
