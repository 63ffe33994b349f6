/*
 * Shows the player screen for the item the shared PlaybackController is on, and keeps it in step
 * with the controller through two broadcast receivers. onCreate registers the receivers, reads the
 * current Song from the controller, then builds the toolbar and binds the transport controls, so
 * setupToolbar and bindViews can both read currentTrack. Local broadcasts for playback state,
 * metadata and duration go to handlePlaybackState, updateTrack and updateProgress. The
 * track-changed broadcast only retitles the toolbar when it matches the playing item. Button
 * handlers call the controller and then re-read its state to redraw their icons. onResume
 * reattaches artwork or video, and onDestroy unregisters both receivers.
 */
package com.melvora.audioplayer.screens.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.coreplayer.constants.PlayerActions;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.libs.imageview.CircleImageView;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.util.StackBlur;
import com.melvora.audioplayer.util.WindowUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * The currently playing activity.
 */
public class NowPlayingActivity extends DefaultActivity {

    /*
     * Fields
     */
    private SMLToolbarView toolbar;
    private ImageView background;
    private CircleImageView artwork;
    private ImageView sleepTimer;
    private ImageView upNext;
    private ImageView shuffle;
    private ImageView previous;
    private ImageView playPause;
    private ImageView next;
    private ImageView repeat;
    private ImageView fullscreen;
    private SeekBar seekBar;
    private TextView timeStart;
    private TextView timeEnd;
    /**
     * Container given to the controller as its video output when the track kind is 0; it is hidden
     * for kind 1.
     */
    private RelativeLayout videoView;

    /**
     * Starts as an empty Song so its fields can be read before onCreate replaces it with the
     * controller's current item. It is replaced again on each metadata broadcast, and its kind
     * decides between artwork and video.
     */
    private Song currentTrack = new Song();
    /**
     * True while the user drags the seek bar, so updateProgress leaves the thumb under the finger
     * instead of moving it with each duration broadcast.
     */
    private boolean seeking = false;


    /*
     * Local broadcast receiver for notifications
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the four actions added in registerReceivers; any broadcast without extras
            // is ignored.
            if(intent.getAction().equals(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED)) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    // Bundle.getInt returns 0 when the key is absent, and 0 is one of the states
                    // that refresh the icon.
                    int playbackState = extras.getInt(PlayerActions.EXTRA_STATE);
                    handlePlaybackState(playbackState);
                }
            } else if(intent.getAction().equals(PlayerActions.ACTION_METADATA_CHANGED)) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    PlaybackItem item = extras.getParcelable(PlayerActions.EXTRA_METADATA);
                    updateTrack(item);
                }
            } else if(intent.getAction().equals(PlayerActions.ACTION_QUEUE_CHANGED)) {
                // Ignore
            } else if(intent.getAction().equals(PlayerActions.ACTION_DURATION_CHANGED)) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    long current = extras.getLong(PlayerActions.EXTRA_DURATION_CURRENT);
                    // Both values are used as milliseconds: they feed the seek bar directly and
                    // are divided by 1000 for the time labels.
                    long duration = extras.getLong(PlayerActions.EXTRA_DURATION_TOTAL);
                    updateProgress(current, duration);
                }
            }
        }
    };

    /*
     * Handle playback state: refresh the play/pause icon on these states
     */
    private void handlePlaybackState(int playbackState) {
        // Only states 0, 1, 2 and 4 trigger a refresh; any other value, such as 3, leaves the icon
        // as it is. The icon itself comes from isPlaying(), not from this value.
        switch (playbackState) {
            case 0:
            case 1:
            case 2:
            case 4:
                updatePlayPauseIcon();
                break;
        }
    }

    /*
     * Update seekbar progress
     */
    private void updateProgress(long current, long duration) {
        // Example: duration 215000 sets max to 215000, and 215000 / 1000 = 215 seconds is shown as
        // "03:35".
        seekBar.setMax((int) duration);
        timeEnd.setText(DateUtils.formatElapsedTime(duration / 1000));
        // The start label reads the controller's live position, not the current value carried by
        // the broadcast.
        timeStart.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getPosition() / 1000));
        // While dragging, the thumb belongs to the user; onStopTrackingTouch clears the flag and
        // seeks.
        if(!seeking) {
            seekBar.setProgress((int) current);
        }
    }

    /**
     * Receiver for track change
     */
    private BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action string must match the one passed to ReceiverUtils in registerReceivers.
            if(intent.getAction().equals("Intent.database.action.TrackChanged")) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    Song track = extras.getParcelable("CHANGED_OBJECTS");

                    // Wraps the edited Song in a PlaybackItem only to compare its id with the
                    // playing item's id. Edits to other tracks do not touch the toolbar.
                    PlaybackItem queueItem = PlaybackController.getInstance().createItem(track, "");
                    PlaybackItem currentItem = PlaybackController.getInstance().getCurrentItem();
                    if(queueItem.getId().equals(currentItem.getId())) {
                        setTrackTitles(track);
                    }
                }
            }
        }
    };

    /**
     * Needs toolbar, which is assigned in setupToolbar; it is called by updateTrack and by
     * trackReceiver.
     */
    private void setTrackTitles(Song track) {
        toolbar.setTitle(track.title);
        toolbar.setSubTitle(track.artist);
    }

    /*
     * Update track view
     */
    private void updateTrack(PlaybackItem item) {
        // currentTrack must be replaced first, because loadBlurredBackground, updateArtworkView
        // and setTrackTitles all read it.
        currentTrack = (Song) item.getUserData();
        seekBar.setMax((int) PlaybackController.getInstance().getDuration());
        seekBar.setProgress((int) PlaybackController.getInstance().getPosition());
        // The label resets to "00:00" while the bar takes the controller's position. The next
        // duration broadcast brings the two back into line.
        timeStart.setText(DateUtils.formatElapsedTime(0));
        timeEnd.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getDuration() / 1000));
        // The blurred background is only reloaded for kind 1, so a kind 0 track keeps whatever
        // background was last shown.
        if(currentTrack.kind == 1) {
            loadBlurredBackground();
        }
        updateArtworkView();
        setTrackTitles(currentTrack);
    }

    /*
     * Register receivers
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED);
        intentFilter.addAction(PlayerActions.ACTION_METADATA_CHANGED);
        intentFilter.addAction(PlayerActions.ACTION_QUEUE_CHANGED);
        intentFilter.addAction(PlayerActions.ACTION_DURATION_CHANGED);
        // The controller's playback broadcasts are local, so they go through
        // LocalBroadcastManager. The track-changed action goes through ReceiverUtils.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, intentFilter);

        ReceiverUtils.registerReceiver(this, trackReceiver, "Intent.database.action.TrackChanged");
    }

    /*
     * Unregister receiver
     */
    private void unregisterReceivers() {
        if(localReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
        }
        ReceiverUtils.unregisterReceiver(this, trackReceiver);
    }

    /*
     * Setup toolbar view
     */
    private void setupToolbar() {

        // The toolbar back action calls onBackPressed, so it also sends the exit broadcast and
        // runs the ad logic.
        List<ActionItem> leftActions = new ArrayList<>();
        leftActions.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));

        List<ActionItem> rightActions = new ArrayList<>();
        rightActions.add(new ActionItem(1, getString(R.string.more), R.drawable.ic_more, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the track from the controller at click time, not from currentTrack. Kind 0
                // hides both the remove and set-ringtone items; any other kind hides only remove.
                PlaybackItem playbackItem = PlaybackController.getInstance().getCurrentItem();
                Song track = (Song) playbackItem.getUserData();
                TrackPopupMenu trackPopupMenu;
                if(track.kind == 0)
                    trackPopupMenu = TrackPopupMenu.create(NowPlayingActivity.this, view).hideItem(R.id.item_remove).hideItem(R.id.item_set_ringtone);
                else
                    trackPopupMenu = TrackPopupMenu.create(NowPlayingActivity.this, view).hideItem(R.id.item_remove);

                trackPopupMenu.show(track);
            }
        }));

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        // Titles come from currentTrack, so this must run after onCreate has assigned it.
        toolbarConfig.setTitle(currentTrack.title);
        toolbarConfig.setSubTitle(currentTrack.artist);
        toolbarConfig.setLeftActions(leftActions);
        toolbarConfig.setRightActions(rightActions);

        toolbar = findViewById(R.id.smlToolbarView);
        toolbar.applyConfig(toolbarConfig);

        findViewById(R.id.ivNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().next();
            }
        });
    }

    /**
     * Update artwork view
     */
    private void updateArtworkView() {
        // Kind 1 hides the video views and loads the track's artwork with a default placeholder.
        // Kind 0 shows the video container and hands it to the controller. Any other kind changes
        // nothing.
        if(currentTrack.kind == 1) {
            hideVideoView();
            Picasso.get().load(currentTrack.getUri()).placeholder(R.drawable.artwork_track_default_large).into(artwork);
        } else if(currentTrack.kind == 0) {
            showVideoView();
            PlaybackController.getInstance().setVideoView(videoView);
        }
    }

    /*
     * Bind to UI views
     */
    private void bindViews() {
        background = findViewById(R.id.ivBackground);
        artwork = findViewById(R.id.ivArtwork);
        videoView = findViewById(R.id.videoView);
        sleepTimer = findViewById(R.id.ivSleepTimer);
        upNext = findViewById(R.id.ivUpNext);
        shuffle = findViewById(R.id.ivShuffle);
        previous = findViewById(R.id.ivPrevious);
        playPause = findViewById(R.id.ivPlayPause);
        next = findViewById(R.id.ivNext);
        repeat = findViewById(R.id.ivRepeat);
        fullscreen = findViewById(R.id.ivFullscreen);
        seekBar = findViewById(R.id.seekBar);
        timeStart = findViewById(R.id.tvTimeStart);
        timeEnd = findViewById(R.id.tvTimeEnd);


        // background has to be bound above before the blur load can write into it.
        if(currentTrack.kind == 1) {
            loadBlurredBackground();
        }

        sleepTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSleepTimerDialog();
            }
        });
        timeStart.setText(DateUtils.formatElapsedTime(0));
        // Initial labels show "00:00" and the controller's total. The bar below uses the same
        // millisecond units as updateProgress.
        timeEnd.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getDuration() / 1000));
        seekBar.setMax((int) PlaybackController.getInstance().getDuration());
        seekBar.setProgress((int) PlaybackController.getInstance().getPosition());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the controller's playback position, not the dragged progress
                // value.
                timeStart.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getPosition() / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared before seeking so that later broadcasts move the thumb
                // again. The progress value is passed to seekTo in the bar's millisecond units.
                seeking = false;
                PlaybackController.getInstance().seekTo(seekBar.getProgress());
            }
        });

        updateShuffleIcon();
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 1 and 0; any mode other than 1 becomes 1.
                if(PlaybackController.getInstance().getShuffleMode() == 1) {
                    PlaybackController.getInstance().setShuffleMode(0);
                } else {
                    PlaybackController.getInstance().setShuffleMode(1);
                }

                updateShuffleIcon();
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().previous();
            }
        });

        updatePlayPauseIcon();
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is redrawn here right after the toggle, and again when state broadcasts
                // arrive.
                if(PlaybackController.getInstance().isPlaying())
                    PlaybackController.getInstance().pause();
                else PlaybackController.getInstance().play();

                updatePlayPauseIcon();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().next();
            }
        });

        updateRepeatIcon();
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 to 2, 2 to 1, and anything else back to 0. updateRepeatIcon then maps 1
                // to the repeat-all drawable, 2 to repeat-one, and anything else to none.
                switch (PlaybackController.getInstance().getRepeatMode()) {
                    case 0:
                        PlaybackController.getInstance().setRepeatMode(2);
                        break;
                    case 2:
                        PlaybackController.getInstance().setRepeatMode(1);
                        break;
                    default:
                        PlaybackController.getInstance().setRepeatMode(0);
                        break;
                }

                updateRepeatIcon();
            }
        });

        upNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The queue screen starts first. For non-pro users an ad unit is then attempted,
                // and any exception it throws is swallowed so the click still completes.
                Intent intent = new Intent(NowPlayingActivity.this, PlayingQueueActivity.class);
                startActivity(intent);
                if(!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
                    try {
                        LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7776);
                    } catch (Exception e) {

                    }
                }
            }
        });

        fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullscreen();
            }
        });
    }

    /*
     * Load blurred background
     */
    private void loadBlurredBackground() {
        // Picasso keeps only a weak reference to a Target, so the target is stored on background
        // with setTag to keep it alive until loading finishes.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                background.setImageBitmap(StackBlur.blurBitmap(bitmap, 1f, 60));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // The default blurred drawable shows while loading. onBitmapFailed does nothing,
                // so a failed load leaves it in place.
                background.setImageDrawable(getDrawable(R.drawable.bg_artwork_default_blur));
            }
        };

        background.setTag(target);
        // The artwork is downscaled to 50x50 before StackBlur runs on it in onBitmapLoaded.
        Picasso.get().load(currentTrack.getUri()).resize(50, 50).into(target);
    }

    private void updatePlayPauseIcon() {
        if(PlaybackController.getInstance().isPlaying())
            playPause.setImageDrawable(getDrawable(R.drawable.ic_pause));
        else
            playPause.setImageDrawable(getDrawable(R.drawable.ic_play));
    }

    private void updateShuffleIcon() {
        if(PlaybackController.getInstance().getShuffleMode() == 1) {
            shuffle.setImageDrawable(getDrawable(R.drawable.ic_shuffle));
        } else {
            shuffle.setImageDrawable(getDrawable(R.drawable.ic_shuffle_off));
        }
    }

    private void updateRepeatIcon() {
        switch (PlaybackController.getInstance().getRepeatMode()) {
            case 1:
                repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_all));
                break;
            case 2:
                repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_one));
                break;
            default:
                repeat.setImageDrawable(getDrawable(R.drawable.ic_repeat_none));
                break;
        }
    }

    /**
     * Any dialog already shown under the same tag is removed in the same transaction, so only one
     * sleep timer dialog exists. The back stack entry lets Back pop it.
     */
    private void showSleepTimerDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment foundFragment = getSupportFragmentManager().findFragmentByTag(SleepTimerDialog.class.getName());
        if (foundFragment != null) {
            ft.remove(foundFragment);
        }
        ft.addToBackStack(null);

        SleepTimerDialog.newInstance().show(ft, SleepTimerDialog.class.getName());
    }

    private void openFullscreen() {
        Intent intent = new Intent(NowPlayingActivity.this, FullscreenPlayingActivity.class);
        startActivity(intent);
    }

    private void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
        fullscreen.setVisibility(View.VISIBLE);
        // Keeps the display on while the video container is visible.
        videoView.setKeepScreenOn(true);
    }

    private void hideVideoView() {
        videoView.setVisibility(View.GONE);
        fullscreen.setVisibility(View.GONE);
    }


    /*
     * Lifecycle
     */

    @Override
    public void onBackPressed() {
        // After the default back handling, other screens are told through a local broadcast that
        // this one is exiting. A non-pro user then gets an ad attempt, whose exceptions are
        // ignored.
        super.onBackPressed();
        Intent intent = new Intent(PlayerActions.ACTION_EXIT_NOW_PLAYING);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            try {
                LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7778);
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The receivers are registered, currentTrack is read from the
        // controller, and only then are setupToolbar and bindViews run, since both read
        // currentTrack and the fields they bind.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_now_playing);
        WindowUtils.setFullScreen(getWindow());

        registerReceivers();

        // Setup UI
        currentTrack = (Song) PlaybackController.getInstance().getCurrentItem().getUserData();
        setupToolbar();
        bindViews();

        // The banner is only requested for users without pro status.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers so that broadcasts stop reaching the destroyed activity's
        // views.
        unregisterReceivers();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground reapplies artwork or video, which also hands this screen's
        // videoView to the controller again.
        super.onResume();

        // Update view
        updateArtworkView();
    }

}
