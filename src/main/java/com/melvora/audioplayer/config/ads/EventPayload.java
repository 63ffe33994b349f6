/*
 * Plain holder that Gson fills from the actions array of an interstitial entry.
 */
package com.melvora.audioplayer.config.ads;

/**
 * An ad unit of an app action: eventKey is the action (7770 to 7778), eventAction 10101 means a
 * screen broadcast is scheduled when no interstitial is loaded.
 */
public class EventPayload {
    public int eventKey;
    public int eventAction;
}
