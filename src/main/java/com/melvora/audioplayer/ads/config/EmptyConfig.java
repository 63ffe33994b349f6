package com.melvora.audioplayer.ads.config;

/**
 * The remote-source part of the app config, which carries no settings.
 */
public class EmptyConfig {
}
