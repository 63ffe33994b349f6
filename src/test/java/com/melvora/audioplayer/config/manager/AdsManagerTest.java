/*
 * Checks under Robolectric how the shipped ad configuration gates each ad action for a user
 * without pro status. It reaches the real AdsManager through LMApplication's billing manager and
 * AdsFacade instead of building one, so a change to the shipped settings shows up here. A code
 * outside the listed ones, 1234, is refused as well.
 */
package com.melvora.audioplayer.config.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvora.audioplayer.common.LMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Test
    public void shippedConfigGatesEachAction() {
        AdsFacade ads = LMApplication.getInstance().getBillingManager().getAdsFacade();
        AdsManager manager = ads.getAdsManager();
        // The gates below are asserted for a non-pro user, so this must hold first.
        assertFalse(ads.getProStatus().isPro());
        // Launch ads have a 0 % chance; the other actions wait 60 s after the last ad, except the
        // equalizer, which has no wait.
        assertFalse(manager.canShowAd(7770));
        assertTrue(manager.canShowAd(7771));
        assertTrue(manager.canShowAd(7772));
        // Relaunch ads also need one of the app's own screens on top, and none is open here.
        assertFalse(manager.canShowAd(7775));
        assertFalse(manager.canShowAd(1234));
    }
}
