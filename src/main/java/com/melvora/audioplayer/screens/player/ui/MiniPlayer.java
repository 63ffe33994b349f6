/*
 * Compact player bar that inflates its own layout into itself. It mirrors the shared
 * PlaybackController's current item: title, artist, artwork or video container, a progress bar and
 * a play/pause icon. It starts hidden and becomes visible only through refresh while the
 * controller is playing. Its owner pushes player events through the public methods, and
 * attachVideoView hands its video container to the controller. Tapping the bar opens
 * NowPlayingActivity, and the buttons call straight into the controller.
 */
package com.melvora.audioplayer.screens.player.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.squareup.picasso.Picasso;

public class MiniPlayer extends RelativeLayout {

    /**
     * Used for the play/pause drawables.
     */
    private Context context;

    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private RelativeLayout videoLayout;
    private ImageView artworkView;
    private TextView titleView;
    private TextView artistView;
    private ImageView previousButton;
    private ImageView playPauseButton;
    private ImageView nextButton;

    /**
     * Set by refresh and onTrackChanged; the update methods that read it assume one of them has
     * run.
     */
    private Song track;

    /**
     * Every constructor funnels into initialize, so inflation and wiring are the same however the
     * view is created.
     */
    public MiniPlayer(Context context) {
        super(context);
        initialize(context);
    }

    public MiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public MiniPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Initialize
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    private void initialize(Context context) {
        this.context = context;
        // With this view passed as root, inflate attaches the layout's children and returns the
        // root, so rootLayout is this MiniPlayer itself.
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.layout_mini_player, MiniPlayer.this);
        progressBar = rootLayout.findViewById(R.id.progressBar);
        titleView = rootLayout.findViewById(R.id.tvTitle);
        artistView = rootLayout.findViewById(R.id.tvArtist);
        // The video container lies over artworkView; attachVideoView hands it to the controller.
        videoLayout = rootLayout.findViewById(R.id.videoView);
        artworkView = rootLayout.findViewById(R.id.ivArtwork);
        previousButton = rootLayout.findViewById(R.id.ivPrevious);
        playPauseButton = rootLayout.findViewById(R.id.ivPlayPause);
        nextButton = rootLayout.findViewById(R.id.ivNext);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context the view was built with to open the now-playing screen.
                Intent intent = new Intent(context, NowPlayingActivity.class);
                context.startActivity(intent);
            }
        });

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().previous();
            }
        });

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.getInstance().isPlaying()) {
                    PlaybackController.getInstance().pause();
                } else {
                    PlaybackController.getInstance().play();
                }
                // Reads isPlaying back from the controller, so the icon shows the state it reports
                // right after the call.
                updatePlayPauseIcon();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackController.getInstance().next();
            }
        });

        // Hidden at the end so the bar stays gone until refresh finds playback running.
        hide();
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Player controls
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    private void updatePlayPauseIcon() {
        playPauseButton.setImageDrawable(PlaybackController.getInstance().isPlaying() ? context.getDrawable(R.drawable.ic_mini_pause) :
                context.getDrawable(R.drawable.ic_mini_play));
    }

    /**
     * Both isMedia branches act the same. Kind 1 hides the video container and loads the image at
     * the track URI through Picasso, kind 0 shows the container, and any other kind leaves both
     * views as they were. Showing the container does not attach it; attachVideoView does that.
     */
    private void updateArtwork() {
        if (track.isMedia) {
            if (track.kind == 1) {
                hideVideoView();
                Picasso.get().load(track.getUri()).placeholder(R.drawable.artwork_mini_default)
                        .into(artworkView);
            } else if (track.kind == 0) {
                showVideoView();
            }
        } else {
            if (track.kind == 1) {
                hideVideoView();
                Picasso.get().load(track.getUri()).placeholder(R.drawable.artwork_mini_default)
                        .into(artworkView);
            } else if (track.kind == 0) {
                showVideoView();
            }
        }
    }

    private void showVideoView() {
        videoLayout.setVisibility(View.VISIBLE);
    }

    private void hideVideoView() {
        videoLayout.setVisibility(View.GONE);
    }

    /**
     * Only acts while playing; when paused or stopped it returns without hiding the bar or
     * touching its content.
     */
    public void refresh() {
        if (PlaybackController.getInstance().isPlaying()) {
            setVisibility(View.VISIBLE);
            track = (Song) PlaybackController.getInstance().getCurrentItem().getUserData();
            updateArtwork();
            titleView.setText(track.title);
            artistView.setText(track.artist);
            updatePlayPauseIcon();
            // Sets the bar's range from the song's stored duration; the next updateProgress call
            // replaces it with the broadcast maximum.
            progressBar.setMax(track.duration);
        }
    }

    /**
     * States 0 and 2 run refresh, which returns early unless playing, so the icon update after it
     * still covers the paused case. States 1 and 4 only redraw the icon, and other states do
     * nothing.
     */
    public void onPlayerStateChanged(int state) {
        switch (state) {
            case 0:
            case 2:
                refresh();
                updatePlayPauseIcon();
                break;

            case 1:
            case 4:
                updatePlayPauseIcon();
                break;

            default:
                break;
        }
    }

    /**
     * Both values are narrowed to int for the bar.
     */
    public void updateProgress(long currentPosition, long maxPosition) {
        progressBar.setMax((int) maxPosition);
        progressBar.setProgress((int) currentPosition);
    }

    /**
     * Unlike refresh, this does not change the bar's visibility.
     */
    public void onTrackChanged(PlaybackItem mediaItem) {
        track = (Song) mediaItem.getUserData();
        updateArtwork();
        titleView.setText(track.title);
        artistView.setText(track.artist);
        progressBar.setMax((int) PlaybackController.getInstance().getDuration());
        progressBar.setProgress((int) PlaybackController.getInstance().getPosition());
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Hands this bar's video container to the controller; the fullscreen screen passes its own
     * container to the same setter.
     */
    public void attachVideoView() {
        PlaybackController.getInstance().setVideoView(videoLayout);
    }

}
