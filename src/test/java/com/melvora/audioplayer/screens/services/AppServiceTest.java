/*
 * Checks the manifest's routing: a push-message intent limited to the app's own package must
 * resolve to exactly one service, AppService.
 */
package com.melvora.audioplayer.screens.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @Test
    public void pushMessagesReachThePushService() {
        // setPackage limits the query to this app, so services of other installed packages are not
        // counted.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Host.app().getPackageName());
        List<ResolveInfo> found = Host.app().getPackageManager().queryIntentServices(message, 0);
        assertEquals(1, found.size());
        assertEquals(AppService.class.getName(), found.get(0).serviceInfo.name);
    }
}
