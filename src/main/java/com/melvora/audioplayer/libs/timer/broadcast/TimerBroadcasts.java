/*
 * Static helpers for the timer's broadcasts. register and unregister wrap Context receiver
 * registration. sendTick and sendFinish publish the same action string and are told apart by the
 * ACTION extra, 1 for a tick and 2 for a finish, with the remaining milliseconds in MILLIS.
 */
package com.melvora.audioplayer.libs.timer.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimerBroadcasts {
    public TimerBroadcasts() {
    }

    public static void register(final Context context, final BroadcastReceiver receiver, final String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        // One filter matches all the given actions. With no actions, the receiver is registered
        // but matches nothing.
        context.registerReceiver(receiver, intentFilter);
    }

    public static void unregister(final Context context, final BroadcastReceiver broadcastReceiver) {
        // A null context or receiver is ignored. Android still throws IllegalArgumentException for
        // a receiver that was never registered.
        if (broadcastReceiver != null && context != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    public static void sendFinish(final Context context, final long millisUntilFinished) {
        final Intent intent = new Intent("Intent.database.action.CounterTimer");
        // CountdownHelper passes 0 here because no time is left at finish.
        intent.putExtra("MILLIS", millisUntilFinished);
        intent.putExtra("ACTION", 2);
        context.sendBroadcast(intent);
    }

    public static void sendTick(final Context context, final long millisUntilFinished) {
        final Intent intent = new Intent("Intent.database.action.CounterTimer");
        intent.putExtra("ACTION", 1);
        intent.putExtra("MILLIS", millisUntilFinished);
        context.sendBroadcast(intent);
    }
}
