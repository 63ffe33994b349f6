/*
 * The service builds the playback engine and the queue on creation and listens to the queue. When
 * the queue changes track, the listener records the play in both stores and broadcasts the new
 * metadata and queue. refresh is the single place that broadcasts state and progress and updates
 * the notification, and it reposts itself every 500 ms while the state is 0 or 2. Screens reach
 * the service in-process through LocalBinder.
 */
package com.melvora.audioplayer.element.coreplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;
import com.melvora.audioplayer.element.coreplayer.constants.PlayerActions;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.media.MediaPlaybackEngine;
import com.melvora.audioplayer.element.coreplayer.notification.PlaybackNotification;
import com.melvora.audioplayer.element.coreplayer.playlist.PlaylistManager;
import com.melvora.audioplayer.model.Song;

/**
 * The player service: owns the engine, the queue and the notification, and tells the screens
 * through PlayerActions broadcasts. Each song that starts is recorded in the recently played and
 * play count stores.
 */
public class MusicPlayer extends Service {
    /**
     * Returned from onBind. Bound clients call getPlayer on it to reach this service object
     * directly, which works only within the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created with the service on the main thread, so the progress loop runs there.
     */
    private final Handler handler = new Handler();
    private MediaPlaybackEngine engine;
    private PlaylistManager playlistManager;
    private PlaybackNotification notification;
    /**
     * The state last broadcast, starting at -1 so the first refresh sends the current state.
     */
    private int lastState = -1;

    /**
     * Each run calls refresh, which posts this task again while playback is wanted, forming the
     * 500 ms loop.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public class LocalBinder extends Binder {
        public MusicPlayer getPlayer() {
            return MusicPlayer.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        engine = new MediaPlaybackEngine(this);
        // The queue drives the engine, and its listener below is how track changes reach the
        // stores and the screens.
        playlistManager = new PlaylistManager(engine);
        playlistManager.addListener(new PlaylistManager.PlaylistListener() {
            @Override
            public void onPlaylistChanging(PlaylistManager playlist) {
                // Called while the queue changes track. recordPlay decides for itself whether the
                // play counts.
                recordPlay(playlist.getCurrentTrack());
            }

            @Override
            public void onPlaylistChanged(PlaylistManager playlist) {
                Intent metadata = new Intent(PlayerActions.ACTION_METADATA_CHANGED);
                metadata.putExtra(PlayerActions.EXTRA_METADATA, playlist.getCurrentTrack());
                ReceiverUtils.send(MusicPlayer.this, metadata);
                ReceiverUtils.send(MusicPlayer.this, new Intent(PlayerActions.ACTION_QUEUE_CHANGED));
                // Forces the next refresh to resend the state and redraw the notification for the
                // new track, even when the state number is unchanged.
                lastState = -1;
                refresh();
            }
        });
        try {
            notification = new PlaybackNotification(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops the progress loop first, so no refresh runs against the stopped queue.
        handler.removeCallbacks(progressTask);
        playlistManager.stop();
        if (notification != null) {
            notification.cancel();
        }
        super.onDestroy();
    }

    public PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    /**
     * Sends the state and updates the notification when the state changed; while playback is
     * wanted, sends the position and looks again in 500 ms.
     */
    public void refresh() {
        // Dropping any pending run keeps a single loop, however many places call refresh.
        handler.removeCallbacks(progressTask);
        int state = playlistManager.getPlayerState();
        if (state != lastState) {
            lastState = state;
            ReceiverUtils.send(this, new Intent(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED).putExtra(PlayerActions.EXTRA_STATE, state));
            if (notification != null) {
                notification.update(playlistManager.getCurrentTrack(), state);
            }
        }
        // For example, state 0 sends the position and total and checks again in 500 ms. Any state
        // other than 0 or 2 sends nothing more and ends the loop until something calls refresh
        // again.
        if (state == 0 || state == 2) {
            ReceiverUtils.send(this, new Intent(PlayerActions.ACTION_DURATION_CHANGED)
                    .putExtra(PlayerActions.EXTRA_DURATION_CURRENT, playlistManager.getPosition())
                    .putExtra(PlayerActions.EXTRA_DURATION_TOTAL, playlistManager.getDuration()));
            handler.postDelayed(progressTask, 500);
        }
    }

    /**
     * A song counts as played when the queue moved to it and playback is wanted.
     */
    private void recordPlay(PlaybackItem item) {
        int state = playlistManager.getPlayerState();
        // Skips items without a Song, such as those built from a null song, and track changes made
        // while the state is neither 0 nor 2.
        if (item == null || !(item.getUserData() instanceof Song) || (state != 0 && state != 2)) {
            return;
        }
        long songId = ((Song) item.getUserData()).id;
        FavoritesStore.getInstance(this).addSong(songId);
        HistoryStore.getInstance(this).increaseCount(songId);
        // Sent only after both stores are written, so a receiver that reads either store sees the
        // new play.
        ReceiverUtils.send(this, new Intent(ReceiverUtils.ACTION_RECENT_STORE_CHANGED));
    }
}
