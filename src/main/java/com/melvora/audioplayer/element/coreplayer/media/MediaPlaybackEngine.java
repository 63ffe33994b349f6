/*
 * Plays one PlaybackItem at a time through an Android MediaPlayer, prepared asynchronously from
 * the item's path, and renders any video into a single TextureView that it places inside a
 * caller-supplied container. play either resumes a prepared player or creates or resets one and
 * prepares it; onPrepared then starts it if the engine is still active. Audio focus changes and
 * the becoming-noisy broadcast pause playback, and a focus gain resumes only after a duck loss.
 * The int state code, the prepared flag and stayPaused are shared by all these paths, and play
 * does nothing until a track has been set; setTrack also releases any old player.
 */
package com.melvora.audioplayer.element.coreplayer.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;

import java.io.IOException;

public class MediaPlaybackEngine implements AudioManager.OnAudioFocusChangeListener, PlaybackControl {
    /**
     * Created once in the constructor and reused across players and containers; its SurfaceTexture
     * is kept in surfaceTexture.
     */
    private TextureView textureView;
    private Context context;
    private AudioManager audioManager;
    /**
     * Read only on an AUDIOFOCUS_GAIN: a duck loss sets it false, while pause, a full or transient
     * loss and each resume set it true.
     */
    private boolean stayPaused;
    private PlaybackItem track;
    private MediaPlayer player;
    /**
     * True only from onPrepared until an error or releasePlayer, so position and duration read 0
     * before the player is prepared.
     */
    private boolean prepared = false;
    // 0 playing, 1 paused, 2 started but not yet playing, 3 error, 4 stopped
    private int state = 1;
    private ViewGroup container;
    private PlaybackControl.CompletionListener completionListener;
    /**
     * Guards register and unregister so the receiver is added at most once and removed only while
     * added.
     */
    private volatile boolean receiverRegistered;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Fires when audio output is about to become noisy, such as headphones being unplugged; it
     * pauses only while playing or starting, so it changes nothing when already paused or stopped.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && MediaPlaybackEngine.this.isActive()) {
                MediaPlaybackEngine.this.pause();
            }
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }
    };

    /**
     * The first SurfaceTexture the view produced, kept so video keeps drawing into the same
     * texture after the view is detached and attached again.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Surface most recently handed to the player from surfaceTexture; released before a new one
     * replaces it.
     */
    private Surface surface;

    public MediaPlaybackEngine(Context context) {
        this.context = context;
        // Starts true so a focus gain before any duck loss does not start playback.
        this.stayPaused = true;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        textureView = new TextureView(this.context);
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // The first texture is kept; on later callbacks the kept texture is put back on the
            // view, so a player Surface built from it keeps rendering.
            if (surfaceTexture == null) {
                surfaceTexture = texture;
            } else {
                try {
                    textureView.setSurfaceTexture(surfaceTexture);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A fresh Surface is bound only when a player exists; play binds one itself when it
            // creates the player.
            if (player != null) {
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture, which is kept
            // in surfaceTexture for reuse.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Scales the view so the video fills the parent's width or height and is centred on the other
     * axis. Example: parent 1080x1920, video 1920x1080 gives ratio 0.5625 and scaled height 607.5,
     * below 1920, so width stays 1080, scale is (1, 0.316) and dy is 656.25. Parent 1920x1080 with
     * video 1080x1920 takes the else branch: height 1080, width 607.5, dx 656.25.
     */
    private void adjustVideoAspect(int videoWidth, int videoHeight) {
        // Without a parent there is no size to fit to; the container's layout listener calls this
        // again once the view is placed.
        if (textureView == null || textureView.getParent() == null)
            return;
        int viewWidth = ((ViewGroup) textureView.getParent()).getWidth();
        int viewHeight = ((ViewGroup) textureView.getParent()).getHeight();
        float videoSizeRatio = ((float) videoHeight / videoWidth);

        // fit the video inside the container, keeping its aspect ratio
        float scaledHeight = viewWidth * videoSizeRatio;
        float scaledWidth;
        if (viewHeight > scaledHeight) {
            scaledWidth = viewWidth;
        } else {
            scaledWidth = viewHeight / videoSizeRatio;
            scaledHeight = viewHeight;
        }
        float dx = (viewWidth - scaledWidth) / 2;
        float dy = (viewHeight - scaledHeight) / 2;

        Matrix matrix = new Matrix();
        textureView.getTransform(matrix);
        // The scale is relative to the view's own size, which MATCH_PARENT makes the parent's, so
        // these ratios shrink the stretched texture to the fitted size.
        matrix.setScale(scaledWidth / viewWidth, scaledHeight / viewHeight);
        matrix.postTranslate(dx, dy);
        textureView.setTransform(matrix);
    }

    /**
     * Pauses the player if it is playing and always sets state 1. The flag only decides whether a
     * later focus gain resumes playback: true stays paused, false resumes.
     */
    private void setPaused(boolean stayPaused) {
        this.stayPaused = stayPaused;
        if (player != null && player.isPlaying()) {
            player.pause();
        }

        this.state = 1;
    }

    /**
     * play continues whatever the result; later focus changes arrive through onAudioFocusChange.
     */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Rebinds the kept texture, then starts the player; state becomes 0 even when startPlayer does
     * nothing because the player is not yet prepared.
     */
    private void resume() {
        if (surfaceTexture != null && player != null) {
            player.setSurface(new Surface(surfaceTexture));
        }
        // Set again after each resume, so a focus gain restarts playback only after a fresh
        // duck loss.
        this.stayPaused = true;
        this.startPlayer();

        this.state = 0;

    }

    private void resumeIfPaused() {
        if (!this.stayPaused) {
            this.resume();
        }
    }

    /**
     * Does nothing until onPrepared has set prepared; onPrepared then starts the player itself if
     * the engine is still active.
     */
    private void startPlayer() {
        if (this.player != null && this.prepared) {
            this.player.start();
        }
    }

    /**
     * Active means playing (0) or started and waiting to play (2); focus loss and the noisy
     * broadcast act only in these states.
     */
    private boolean isActive() {
        return this.state == 2
                || this.state == 0;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A full or transient loss pauses and blocks the next gain from resuming; a duck loss
        // pauses but lets the next gain resume. Other focus values are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                this.resumeIfPaused();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (this.player != null && this.isActive()) {
                    this.setPaused(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (this.player != null && this.isActive()) {
                    this.setPaused(false);
                }
                break;
        }
    }

    /**
     * Exceptions from registration are swallowed and leave receiverRegistered false, so a later
     * play tries again.
     */
    private void registerNoisyReceiver() {
        try {
            if (!this.receiverRegistered) {
                this.context.registerReceiver(this.noisyReceiver, this.noisyFilter);
                this.receiverRegistered = true;
            }
        } catch (final Exception e) {

        }
    }

    private void unregisterNoisyReceiver() {
        try {
            if (this.receiverRegistered) {
                this.context.unregisterReceiver(this.noisyReceiver);
                this.receiverRegistered = false;
            }
        } catch (final Exception e) {

        }
    }

    /**
     * Unregisters the noisy receiver, then stops, resets and releases the player and drops it, so
     * the next play builds a new MediaPlayer; clearing prepared makes position and duration read
     * 0.
     */
    private void releasePlayer() {
        if (this.receiverRegistered) {
            this.unregisterNoisyReceiver();
        }
        if (this.player != null) {
            this.player.stop();
            this.player.reset();
            this.player.release();
            this.player = null;
        }
        this.prepared = false;
    }

    @Override
    public void stop() {
        // Stopped state 4 is not active, so focus changes and the noisy broadcast ignore the
        // engine until the next play.
        this.state = 4;
        this.releasePlayer();
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            // MediaPlayer takes an int millisecond position, hence the cast.
            this.player.seekTo((int) position);
        }
    }

    @Override
    public void setContainer(ViewGroup viewGroup) {
        this.container = viewGroup;

        // Every layout change of the container refits the video; the exception is swallowed when
        // there is no player yet, since player is dereferenced.
        this.container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    adjustVideoAspect(player.getVideoWidth(), player.getVideoHeight());
                } catch (Exception ex) {

                }
            }
        });

        // Attaches the view now if a player already exists; otherwise onPrepared attaches it.
        this.tryAttachView();
    }

    @Override
    public void setTrack(PlaybackItem track) {
        // Stopping releases the old player, so the next play prepares the new path from scratch;
        // playback is not started here.
        this.track = track;
        this.stop();
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void play() {
        // Without a track nothing changes, not even the state or the receiver.
        if (this.track == null) {
            return;
        }
        this.registerNoisyReceiver();

        // Set before the isActive check below, so the prepare branch always passes that check.
        this.state = 0;


        this.requestAudioFocus();

        // A player that is still preparing or failed is prepared again from its path.
        if (this.player != null && this.prepared) {
            this.resume();
        } else {
            String songUrl = this.track.getPath();
            // A null path leaves the engine in state 0 with no player created or prepared.
            if (this.isActive() && songUrl != null) {

                // A new player is wired with its listeners once; an existing one, still preparing
                // or failed, is reset to idle so it can take a data source again.
                if (this.player == null) {
                    this.player = new MediaPlayer();
                    this.player.setAudioSessionId(0);

                    if (surfaceTexture != null && player != null) {
                        if (surface != null) {
                            surface.release();
                        }
                        surface = new Surface(surfaceTexture);
                        player.setSurface(surface);
                    }

                    this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Called without a null check, so a completion listener must be set
                            // before playback ends.
                            completionListener.onCompletion();
                        }
                    });
                    this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            // Returning true marks the error handled, so MediaPlayer does not also
                            // call the completion listener; error state 3 is not active, and a
                            // later play resets and prepares again.
                            state = 3;
                            prepared = false;
                            return true;
                        }
                    });
                    this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Fits and attaches the video, then starts only if still active, so a
                            // pause during preparation keeps it from starting.
                            prepared = true;
                            adjustVideoAspect(player.getVideoWidth(), player.getVideoHeight());
                            tryAttachView();
                            if (isActive()) {
                                startPlayer();
                            }
                        }
                    });
                    this.player.setOnVideoSizeChangedListener(videoSizeListener);

                } else {
                    try {
                        this.player.reset();
                    } catch (Exception e) {

                    }
                }

                try {
                    this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.player.setDataSource(songUrl);
                    this.player.prepareAsync();
                } catch (IOException e) {
                    // A data source that cannot be opened is reported as a completion, so the
                    // listener treats it like the end of the track.
                    this.completionListener.onCompletion();
                }
            }
        }
    }

    @Override
    public void pause() {
        this.state = 1;

        // Besides pausing the player, this sets stayPaused so a later focus gain does not resume.
        this.setPaused(true);


    }

    @Override
    public int getState() {
        // State 0 is reported as 2 until the player is actually playing, for example while
        // prepareAsync is still running.
        if (state == 0) {
            if (player != null && player.isPlaying()) {
                return 0;
            }

            return 2;
        }
        return state;
    }

    @Override
    public long getPosition() {
        // Reads 0 until onPrepared and after an error or release; getDuration follows the same
        // rule.
        if (prepared && player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (prepared && player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Needs a player, a container and the view; called from setContainer and from onPrepared, so
     * whichever comes last does the attaching.
     */
    public void tryAttachView() {
        if (player == null) return;
        if (container == null) return;
        if (textureView == null) return;

        addViewToContainer();
    }

    /**
     * Does nothing if the view is already in this container. Otherwise it detaches the view from
     * its old parent first, because a View can have only one parent.
     */
    public void addViewToContainer() {
        if (textureView != null && textureView.getParent() != null) {
            if (textureView.getParent() == this.container) return;
            ((ViewGroup) textureView.getParent()).removeViewInLayout(textureView);
        }
        // Centred and filling the container; adjustVideoAspect then shrinks the drawn video to its
        // aspect ratio.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        this.container.addView(textureView, params);
    }
}
