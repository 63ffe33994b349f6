/*
 * Shows and keeps up the media notification for MusicPlayer and handles its button presses. The
 * entry point is update. The first time, it registers this object as a receiver for its own five
 * broadcast actions. It then builds a custom RemoteViews layout for the item, posts it under id
 * 386 and moves the service into or out of the foreground by state. Album art loads through
 * Picasso and is applied by reposting the last notification. Button broadcasts arrive in
 * onReceive, which forwards them to the PlaybackController singleton. cancel undoes the
 * registration and foreground status.
 */
package com.melvora.audioplayer.element.coreplayer.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.MusicPlayer;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.screens.home.ui.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PlaybackNotification extends BroadcastReceiver {

    /**
     * On API 26 and up, a channel with this id is created on the first build if it is missing.
     */
    private static String CHANNEL_ID = "musicplayer_channel_1";

    private final NotificationManager notificationManager;

    private final PendingIntent pauseIntent;

    private final PendingIntent playIntent;

    private final PendingIntent prevIntent;

    private final PendingIntent nextIntent;

    private final PendingIntent stopIntent;

    private MusicPlayer musicPlayer;

    private Target pictureTarget;

    private RemoteViews remoteViews;

    private Notification notification;

    public PlaybackNotification(MusicPlayer player) throws RemoteException
    {
        musicPlayer = player;

        notificationManager = (NotificationManager) musicPlayer.getSystemService(Context.NOTIFICATION_SERVICE);

        String packageName = musicPlayer.getPackageName();

        // All five share request code 99 but have different actions, so Android keeps them as
        // separate PendingIntents. setPackage limits delivery to this app.
        pauseIntent = PendingIntent.getBroadcast(musicPlayer, 99, new Intent("video_pause_").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        playIntent = PendingIntent.getBroadcast(musicPlayer, 99, new Intent("video_play_").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        prevIntent = PendingIntent.getBroadcast(musicPlayer, 99, new Intent("video_prev_").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        nextIntent = PendingIntent.getBroadcast(musicPlayer, 99, new Intent("video_next_").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);
        stopIntent = PendingIntent.getBroadcast(musicPlayer, 99, new Intent("video_stop_").setPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears any notification with id 386 left by an earlier instance.
        notificationManager.cancel(386);
    }

    private Notification buildNotification(PlaybackItem item, boolean isPlaying)
    {
        if (item == null)
        {
            return null;
        }
        // Channels exist only from API 26; older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel();
        }

        // Removing the notification sends stopIntent, which onReceive turns into stop plus cancel.
        // Tapping the body opens MainActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(musicPlayer, CHANNEL_ID).setDeleteIntent(stopIntent).setContentIntent(buildContentIntent()).setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(buildRemoteViews(musicPlayer, item, isPlaying));
        // Ongoing only while isPlaying is true, so a notification for any other state can be swiped
        // away.
        builder.setOngoing(isPlaying);

        return builder.build();
    }

    private RemoteViews buildRemoteViews(Context context, PlaybackItem item, boolean isPlaying)
    {
        if (item == null)
        {
            return null;
        }

        // One RemoteViews is reused. A bitmap that loadArtwork sets later is shown by posting the
        // last notification again.
        if (remoteViews == null)
        {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        }

        remoteViews.setTextViewText(R.id.tv_title, item.getTitle());
        remoteViews.setTextViewText(R.id.tv_subtitle, item.getArtist());

        int playIcon;
        PendingIntent playPending;

        // One button toggles. While playing it shows the pause icon and sends pauseIntent;
        // otherwise it shows the play icon and sends playIntent.
        if (isPlaying)
        {
            playIcon = R.drawable.ic_notify_pause;
            playPending = pauseIntent;
        }
        else
        {
            playIcon = R.drawable.ic_notify_play;
            playPending = playIntent;
        }

        remoteViews.setImageViewResource(R.id.iv_play_pause, playIcon);
        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, playPending);

        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.ic_notify_next);
        remoteViews.setOnClickPendingIntent(R.id.iv_next, nextIntent);

        // userData must be a Song with a uri. Otherwise this throws, update's catch swallows it,
        // and nothing is posted.
        Song song = (Song) item.getUserData();
        // Default art is set on every rebuild, and a loaded bitmap replaces it later if the load
        // succeeds.
        remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.artwork_track_default);
        loadArtwork(song.getUri());

        return remoteViews;
    }

    private PendingIntent buildContentIntent()
    {
        Intent intent = new Intent(musicPlayer.getApplicationContext(), MainActivity.class);

        return PendingIntent.getActivity(
                musicPlayer,
                99,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    /**
     * True from the receiver registration in update until cancel; it keeps the receiver from being
     * registered or unregistered twice.
     */
    private boolean isShowing;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel()
    {
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
        // An existing channel is left as it is, so it keeps the importance and sound it was
        // created with.
        if (notificationChannel == null)
        {
            notificationChannel = new NotificationChannel(CHANNEL_ID, "MUSIC-PLAYER", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void cancel()
    {
        // Runs even when not showing, so a stale notification is removed either way.
        notificationManager.cancel(386);
        if (!isShowing)
        {
            return;
        }

        isShowing = false;
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is logged and ignored.
            musicPlayer.unregisterReceiver(this);
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }

        // Passing true also removes the foreground notification.
        musicPlayer.stopForeground(true);
    }

    public void update(PlaybackItem item, int playbackState)
    {
        if (item == null)
        {
            return;
        }
        try
        {
            // State 4 makes this call cancel and return, so nothing new is posted.
            if (playbackState == 4)
            {
                cancel();
                return;
            }

            boolean isPlaying = false;
            if (!isShowing)
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction("video_next_");
                filter.addAction("video_pause_");
                filter.addAction("video_play_");
                filter.addAction("video_prev_");
                filter.addAction("video_stop_");
                musicPlayer.registerReceiver(this, filter);
                isShowing = true;
            }
            // States 2 and 0 keep the notification ongoing in the foreground
            isPlaying = playbackState == 2 || playbackState == 0;

            Notification notification = buildNotification(item, isPlaying);
            if (notification != null)
            {
                notificationManager.notify(386, notification);
                // Kept so the artwork callback can repost it once the bitmap arrives.
                this.notification = notification;
                // The service is in the foreground only while playing. Otherwise
                // stopForeground(false) leaves the foreground but keeps the posted notification,
                // which can then be swiped away.
                if (isPlaying)
                {
                    musicPlayer.startForeground(386, notification);
                }
                else
                {
                    musicPlayer.stopForeground(false);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadArtwork(String url) {

        // One Target is created lazily and kept in a field for every later load.
        if (pictureTarget == null)
        {
            pictureTarget = new Target()
            {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    if(remoteViews !=null) {
                        remoteViews.setImageViewBitmap(R.id.iv_icon, bitmap);
                        // Reposts only while showing, so a load that finishes after cancel does
                        // not bring the notification back.
                        if (isShowing && notification != null) {
                            notificationManager.notify(386, notification);
                        }
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }
            };
        }

        // Art is scaled to fill 150x150, cropping the overflow around the centre.
        Picasso.get().load(url).resize(150, 150).centerCrop().into(pictureTarget);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        if (action == null)
        {
            return;
        }

        switch (action)
        {
            case "video_pause_":
                PlaybackController.getInstance().pause();
                break;

            case "video_play_":
                PlaybackController.getInstance().play();
                break;

            case "video_prev_":
                PlaybackController.getInstance().previous();
                break;

            case "video_stop_":
                PlaybackController.getInstance().stop();
                // After stopping, cancel removes the notification and unregisters this receiver,
                // so no more button presses arrive until update registers it again.
                cancel();
                break;

            case "video_next_":
                PlaybackController.getInstance().next();
                break;
        }
    }
}
