/*
 * Wraps the list of languages read from the config's lang section.
 */
package com.melvora.audioplayer.ads.config;

import java.util.List;

public class LangConfig {
    private List<LangEntry> langs;

    public Iterable<LangEntry> getLangs() {
        return langs;
    }
}
