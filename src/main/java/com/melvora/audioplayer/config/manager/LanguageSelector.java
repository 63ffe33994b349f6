/*
 * Stores the language config and picks one entry for the device's default locale language.
 */
package com.melvora.audioplayer.config.manager;

import com.melvora.audioplayer.ads.config.LangConfig;
import com.melvora.audioplayer.ads.config.LangEntry;

import java.util.Locale;

public class LanguageSelector {
    private LangConfig languageConfig;
    private LangEntry selectedItem;
    private long lastLoadTime = 0;
    private long lastCheckTime = 0;
    private long cacheTimeoutMs = 300000;

    public void selectLanguage(LangConfig config) {
        this.languageConfig = config;
        String language = Locale.getDefault().getLanguage();
        // Each entry equal to "en" or to the locale language overwrites the choice, so the last
        // such entry in list order wins; on a French device [fr, en] ends on en. If nothing
        // matches, any earlier selection stays.
        for (LangEntry item : this.languageConfig.getLangs()) {
            if (item.getLangId().equalsIgnoreCase("en")) {
                this.selectedItem = item;
            }
            if (item.getLangId().equalsIgnoreCase(language)) {
                this.selectedItem = item;
            }
        }
    }
}
