/*
 * Turns media button broadcasts into calls on the shared PlaybackController. It drops other
 * actions, key-up events, intents without a key event, and presses that arrive while no player
 * service is bound. It then maps each known media key code to one controller call.
 */
package com.melvora.audioplayer.element.coreplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;

/**
 * Media buttons (headset, Bluetooth) to the player: each key press acts once, on key down.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlaybackController controller = PlaybackController.getInstance();
        // The player check matters because the controller's commands reach through the bound
        // service and would fail without one.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || controller.getPlayer() == null) {
            return;
        }
        // Key codes not listed below fall through the switch and are ignored.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                controller.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                controller.pause();
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // The headset hook toggles like play/pause. isPlaying counts a starting track as
            // playing, so a press while the track is preparing pauses it.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (controller.isPlaying()) {
                    controller.pause();
                } else {
                    controller.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                controller.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                controller.previous();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                controller.stop();
                break;
        }
    }
}
