/*
 * One language of the lang section, known only by its id.
 */
package com.melvora.audioplayer.ads.config;

public class LangEntry {
    private String langId;

    public String getLangId() {
        return langId;
    }
}
