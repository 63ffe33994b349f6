/*
 * Holds the action entries from the interstitial config. For an event key it either shows a loaded
 * interstitial or asks the ads manager to schedule a delayed screen broadcast.
 */
package com.melvora.audioplayer.config.manager;

import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.config.ads.EventPayload;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;

import java.util.ArrayList;

public class AdUnitQueue {
    private ArrayList<EventPayload> units = new ArrayList<>();

    public AdUnitQueue(EventPayload[] units) {
        for (int i = 0; i < units.length; i++) {
            this.units.add(units[i]);
        }
    }

    public void showUnit(int eventKey) {
        try {
            EventPayload unit = findUnit(eventKey);
            // Nothing happens for unknown keys or pro users. A loaded interstitial is shown first,
            // with the player's stopped state passed through. Otherwise only units with
            // eventAction 10101 that pass canShowAd schedule a broadcast. Any exception is caught
            // and dropped.
            if (unit != null && !LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
                if (LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().isInterstitialAvailable()) {
                    LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().showInterstitial(PlaybackController.getInstance().isStopped(), eventKey);
                } else if (unit.eventAction == 10101 && LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().canShowAd(eventKey)) {
                    LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().scheduleScreenBroadcast(eventKey);
                }
            }
        } catch (Exception e) {
        }
    }

    public EventPayload findUnit(int eventKey) {
        for (int i = 0; i < this.units.size(); i++) {
            // The first non-null entry with the key wins, so later duplicates are never reached.
            if (!(this.units.get(i) == null || this.units.get(i).eventKey != eventKey)) {
                return this.units.get(i);
            }
        }
        return null;
    }
}
