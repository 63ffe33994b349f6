/*
 * Base activity that makes sure the app-wide PlaybackController holds a MusicPlayer. On create, if
 * the controller has no player, it starts the MusicPlayer service and binds to it. The connection
 * callback takes the player from the binder and stores it in the controller singleton, where the
 * notification and other screens reach it. On destroy the activity unbinds only if this instance
 * made the binding.
 */
package com.melvora.audioplayer.element.coreplayer.connection;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.element.coreplayer.service.MusicPlayer;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;

public class PlayerActivity extends BaseActivity {
    private Intent serviceIntent;
    /**
     * Non-null only when this instance bound the service; onDestroy uses that to decide whether to
     * unbind.
     */
    private ServiceConnection serviceConnection;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ensureServiceBound();
        // Volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    private void ensureServiceBound() {
        if (PlaybackController.getInstance().getPlayer() == null) {
            // The service is started before it is bound, so it keeps running after onDestroy
            // unbinds and playback outlives the activity.
            startPlayerService();
            bindPlayerService();
        }
    }

    private void startPlayerService() {
        serviceIntent = new Intent(this, MusicPlayer.class);
        startService(serviceIntent);
    }

    private void bindPlayerService() {
        serviceConnection = new PlayerServiceConnection();
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }


    private class PlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast holds only for the local binder that MusicPlayer returns within the same
            // process.
            MusicPlayer.LocalBinder binder = (MusicPlayer.LocalBinder) service;
            MusicPlayer player = binder.getPlayer();

            PlaybackController.getInstance().setPlayer(player);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the connection is lost, not on unbindService, so a normal
            // unbind leaves the player in the controller.
            PlaybackController.getInstance().setPlayer(null);
        }
    }
}
