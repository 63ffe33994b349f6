/*
 * Full-screen now-playing screen that mirrors the shared PlaybackController. It reads the current
 * item, duration and position when created, then keeps the title, the artwork or video container,
 * the seek bar and the time labels current from local broadcasts about playback state, metadata
 * and progress. Buttons and the seek bar call straight into the controller, and the play/pause,
 * shuffle and repeat icons are redrawn by reading its state back. A touch on the media area
 * toggles the three control bars, with a dimming overlay used only for video items (kind 0).
 * currentTrack, isSeeking and controlsVisible are the state the handlers share.
 */
package com.melvora.audioplayer.screens.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.coreplayer.constants.PlayerActions;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.util.ScreenUtils;
import com.melvora.audioplayer.util.WindowUtils;
import com.squareup.picasso.Picasso;

public class FullscreenPlayingActivity extends BaseActivity {

    private RelativeLayout mediaContainer;
    private RelativeLayout opacityLayout;
    private RelativeLayout videoLayout;
    private ImageView artworkView;

    private TextView titleView;
    private TextView artistView;
    private ImageView zoomOutButton;

    private ImageView shuffleButton;
    private ImageView previousButton;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView repeatButton;

    private RelativeLayout topControls;
    private RelativeLayout middleControls;
    private RelativeLayout bottomControls;

    private SeekBar seekBar;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Starts as an empty Song; onCreate and each metadata broadcast replace it with the
     * controller's current item.
     */
    private Song currentTrack = new Song();
    /**
     * True while the user drags the seek bar, so progress broadcasts leave the thumb where the
     * finger put it.
     */
    private boolean isSeeking = false;

    /**
     * Read by the touch toggle and by showVideo, which shows the dimming overlay only while the
     * bars are visible.
     */
    private boolean controlsVisible = false;

    /**
     * Called for ACTION_PLAYBACK_STATE_CHANGED; state 3 and any value outside 0 to 4 change
     * nothing here.
     */
    private void handleStateChange(int state) {
        // Only these player states refresh the play/pause icon
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
                updatePlayPauseIcon();
                break;

            default:
                break;
        }
    }

    /**
     * Both values arrive in milliseconds, but formatElapsedTime takes seconds, so 185000 ms
     * becomes 185 s and shows as 03:05. The start label reads the controller's position rather
     * than currentPosition.
     */
    private void updateProgress(long currentPosition, long maxPosition) {
        seekBar.setMax((int) maxPosition);
        endTimeView.setText(DateUtils.formatElapsedTime(maxPosition / 1000l));
        startTimeView.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getPosition() / 1000l));
        // Skipping the update mid-drag keeps a broadcast from snapping the thumb back to the
        // playing position.
        if (!isSeeking) {
            seekBar.setProgress((int) currentPosition);
        }
    }

    private void showTrackInfo(Song track) {
        titleView.setText(track.title);
        artistView.setText(track.artist);
    }

    /**
     * Resets the start label to zero while the seek bar takes the controller's real position; the
     * next progress broadcast rewrites the label from getPosition.
     */
    private void onTrackChanged(PlaybackItem mediaItem) {
        currentTrack = (Song) mediaItem.getUserData();
        seekBar.setMax((int) PlaybackController.getInstance().getDuration());
        seekBar.setProgress((int) PlaybackController.getInstance().getPosition());
        startTimeView.setText(DateUtils.formatElapsedTime(0));
        endTimeView.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getDuration() / 1000l));
        updateArtwork();
        showTrackInfo(currentTrack);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Events binding
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored, and each branch reads only the extras named
            // for its action.
            if (intent.getAction().equals(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int state = extras.getInt(PlayerActions.EXTRA_STATE);
                    handleStateChange(state);
                }
            } else if (intent.getAction().equals(PlayerActions.ACTION_METADATA_CHANGED)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // The item arrives as a Parcelable, and onTrackChanged casts its user data to
                    // Song.
                    PlaybackItem mediaItem = extras.getParcelable(PlayerActions.EXTRA_METADATA);
                    onTrackChanged(mediaItem);
                }
            } else if (intent.getAction().equals(PlayerActions.ACTION_QUEUE_CHANGED)) {

            } else if (intent.getAction().equals(PlayerActions.ACTION_DURATION_CHANGED)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    long currentPosition = extras.getLong(PlayerActions.EXTRA_DURATION_CURRENT);
                    long maxPosition = extras.getLong(PlayerActions.EXTRA_DURATION_TOTAL);
                    updateProgress(currentPosition, maxPosition);
                }
            }
        }
    };

    /**
     * Uses the in-process LocalBroadcastManager. The receiver is registered in onCreate and
     * removed only in onDestroy, so the screen keeps updating while paused or stopped.
     */
    private void registerPlaybackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED);
        filter.addAction(PlayerActions.ACTION_METADATA_CHANGED);
        filter.addAction(PlayerActions.ACTION_QUEUE_CHANGED);
        filter.addAction(PlayerActions.ACTION_DURATION_CHANGED);

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(playbackReceiver, filter);
    }

    private void unregisterPlaybackReceiver() {
        if (playbackReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(playbackReceiver);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Player controls
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    private void findControllerViews() {
        // Must run before hideControls or showControls, which set these three bars' visibility.
        topControls = findViewById(R.id.topController);
        middleControls = findViewById(R.id.middleController);
        bottomControls = findViewById(R.id.bottomController);
    }

    /**
     * Expects setContentView to have run and currentTrack to be set, since it looks up views and
     * writes the current title and artist.
     */
    private void initViews() {
        mediaContainer = findViewById(R.id.itemMedia);
        artworkView = findViewById(R.id.ivArtwork);
        videoLayout = findViewById(R.id.videoView);
        opacityLayout = findViewById(R.id.opacityView);

        titleView = findViewById(R.id.tvTitle);
        artistView = findViewById(R.id.tvArtist);
        zoomOutButton = findViewById(R.id.ivZoomOut);

        // Shuffle and repeat are hidden, yet their icons and click handlers are still set up
        // below.
        shuffleButton = findViewById(R.id.ivShuffle);
        shuffleButton.setVisibility(View.GONE);
        previousButton = findViewById(R.id.ivPrevious);
        playPauseButton = findViewById(R.id.ivPlayPause);
        nextButton = findViewById(R.id.ivNext);
        repeatButton = findViewById(R.id.ivRepeat);
        repeatButton.setVisibility(View.GONE);

        seekBar = findViewById(R.id.seekBar);
        startTimeView = findViewById(R.id.tvTimeStart);
        endTimeView = findViewById(R.id.tvTimeEnd);

        mediaContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_DOWN and every ACTION_MOVE both flip the bars, and returning false leaves
                // the event unconsumed by this listener.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
                return false;
            }
        });

        // Makes the artwork a square as wide as the screen minus 40dp of margin. On a 1080 px
        // screen where 40dp is 105 px, the side is 975 px.
        int artworkSize = ScreenUtils.getScreenWidth(FullscreenPlayingActivity.this) - getResources().getDimensionPixelSize(R.dimen.space_40dp);
        artworkView.setLayoutParams(new RelativeLayout.LayoutParams(artworkSize, artworkSize));

        titleView.setText(currentTrack.title);
        artistView.setText(currentTrack.artist);

        startTimeView.setText(DateUtils.formatElapsedTime(0));
        // The division by 1000 before formatElapsedTime shows the controller's times are in
        // milliseconds. The seek bar's range uses the same unit, so its progress can be passed
        // straight to seekTo.
        endTimeView.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getDuration() / 1000l));

        seekBar.setMax((int) PlaybackController.getInstance().getDuration());
        seekBar.setProgress((int) PlaybackController.getInstance().getPosition());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the controller's position, not the dragged progress, so the label does not
                // follow the thumb during a drag.
                startTimeView.setText(DateUtils.formatElapsedTime(PlaybackController.getInstance().getPosition() / 1000l));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before seeking so the next progress broadcast can move the thumb again;
                // playback only jumps on release.
                isSeeking = false;
                PlaybackController.getInstance().seekTo(seekBar.getProgress());
            }
        });

        updateShuffleIcon();
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 turns shuffle off, any other mode turns it on
                int shuffleMode = PlaybackController.getInstance().getShuffleMode() == 1 ? 0 : 1;
                PlaybackController.getInstance().setShuffleMode(shuffleMode);
                updateShuffleIcon();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().previous();
            }
        });

        updatePlayPauseIcon();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.getInstance().isPlaying()) {
                    PlaybackController.getInstance().pause();
                } else {
                    PlaybackController.getInstance().play();
                }
                // Reads isPlaying back from the controller, so the icon shows whatever state it
                // reports right after the call.
                updatePlayPauseIcon();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().next();
                // Hides the dimming overlay after skipping but leaves controlsVisible and the bars
                // as they were.
                opacityLayout.setVisibility(View.GONE);
            }
        });

        updateRepeatIcon();
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the repeat mode 0 -> 2 -> 1 -> 0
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
                // With updateRepeatIcon mapping 1 to all and 2 to one, the cycle above reads none,
                // one, all, none.
                updateRepeatIcon();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity's back handling.
                onBackPressed();
            }
        });
    }

    /**
     * Kind 1 hides the video and loads the image at the track URI through Picasso, with a large
     * placeholder. Kind 0 shows the video container and hands it to the controller. Any other kind
     * leaves the views alone. Runs on every resume and track change, so the container is handed
     * over again each time the screen returns.
     */
    private void updateArtwork() {
        if (currentTrack.kind == 1) {
            hideVideo();
            Picasso.get().load(currentTrack.getUri()).placeholder(R.drawable.artwork_track_default_large).into(artworkView);
        } else if (currentTrack.kind == 0) {
            showVideo();
            PlaybackController.getInstance().setVideoView(videoLayout);
        }
    }

    private void showControls() {
        controlsVisible = true;
        // The dimming overlay is only used over video.
        if (currentTrack.kind == 0) {
            opacityLayout.setVisibility(View.VISIBLE);
        }
        topControls.setVisibility(View.VISIBLE);
        middleControls.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        controlsVisible = false;
        // The overlay is hidden for every kind, while showControls only brings it back for video.
        opacityLayout.setVisibility(View.GONE);
        topControls.setVisibility(View.GONE);
        middleControls.setVisibility(View.GONE);
        bottomControls.setVisibility(View.GONE);
    }

    private void showVideo() {
        videoLayout.setVisibility(View.VISIBLE);
        if (controlsVisible) {
            opacityLayout.setVisibility(View.VISIBLE);
        }
        // Keeps the display awake while this view is visible.
        videoLayout.setKeepScreenOn(true);
    }

    private void hideVideo() {
        videoLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
    }

    private void updatePlayPauseIcon() {
        playPauseButton.setImageDrawable(PlaybackController.getInstance().isPlaying() ? getDrawable(R.drawable.ic_pause) :
                getDrawable(R.drawable.ic_play));
    }

    /**
     * Shows mode 1 as shuffle on and every other value as off, matching the click handler's
     * toggle.
     */
    private void updateShuffleIcon() {
        shuffleButton.setImageDrawable(PlaybackController.getInstance().getShuffleMode() == 1 ?
                getDrawable(R.drawable.ic_shuffle) : getDrawable(R.drawable.ic_shuffle_off));
    }

    private void updateRepeatIcon() {
        switch (PlaybackController.getInstance().getRepeatMode()) {
            case 1:
                repeatButton.setImageDrawable(getDrawable(R.drawable.ic_repeat_all));
                break;

            case 2:
                repeatButton.setImageDrawable(getDrawable(R.drawable.ic_repeat_one));
                break;

            default:
                repeatButton.setImageDrawable(getDrawable(R.drawable.ic_repeat_none));
                break;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Activity callbacks
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must exist before any lookup, currentTrack must be read
        // before initViews writes its title, and findControllerViews must come before the hide or
        // show below. getCurrentItem() is dereferenced, so a current item is required when the
        // screen opens.
        super.onCreate(savedInstanceState);
        WindowUtils.setFullScreen(FullscreenPlayingActivity.this, getWindow());
        setContentView(R.layout.activity_fullscreen_playing);
        currentTrack = (Song) PlaybackController.getInstance().getCurrentItem().getUserData();
        registerPlaybackReceiver();
        findControllerViews();
        initViews();
        // Starts with the bars hidden while playing and shown while paused.
        if (PlaybackController.getInstance().isPlaying()) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPlaybackReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the artwork and, for video, hands the container to the controller again
        // whenever the screen comes back.
        updateArtwork();
    }

}
