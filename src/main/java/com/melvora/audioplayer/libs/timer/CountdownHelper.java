/*
 * Runs one sleep-timer countdown at a time. Each second it stores the remaining time and
 * broadcasts a tick; on completion it stops playback and broadcasts a finish. stop resets the
 * state and cancels the timer, and start calls it first.
 */
package com.melvora.audioplayer.libs.timer;

import android.content.Context;
import android.os.CountDownTimer;

import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.libs.timer.broadcast.TimerBroadcasts;

public class CountdownHelper {
    /**
     * Static, so every instance uses the context of the most recently constructed helper.
     */
    private static Context appContext;
    private CountDownTimer timer;
    private long remaining = 0;
    private boolean running = false;

    public CountdownHelper(Context context) {
        appContext = context;
    }


    public void start(long millis) {
        // A countdown that is still running is cancelled, so only the new one ticks and finishes.
        stop();
        this.running = true;

        // Ticks come every 1000 ms: start(5000) reports roughly 5000, 4000 and so on before
        // onFinish runs.
        this.timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                TimerBroadcasts.sendTick(appContext, millisUntilFinished);
            }
            @Override
            public void onFinish() {
                running = false;
                remaining = 0;
                PlaybackController.getInstance().stopPlayback();
                TimerBroadcasts.sendFinish(appContext, 0);
            }
        }.start();
    }
    public long getRemaining() {
        return this.remaining;
    }
    public boolean isRunning() {
        return this.running;
    }
    public void stop() {
        this.running = false;
        // remaining stays 0 whenever no countdown is running.
        remaining = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
