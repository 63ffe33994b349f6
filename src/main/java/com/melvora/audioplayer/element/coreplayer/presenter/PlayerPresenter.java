/*
 * Thin layer between a PlayerView and a PlaylistManager. Each control and query is forwarded to
 * the manager unchanged, and the constructor registers the presenter with the view through
 * setPresenter. It also stores a PlayerCallback that others read back through getCallback.
 */
package com.melvora.audioplayer.element.coreplayer.presenter;

import android.view.ViewGroup;

import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.playlist.PlaylistManager;
import com.melvora.audioplayer.element.coreplayer.view.PlayerView;

import java.util.ArrayList;

public class PlayerPresenter
{

    private PlaylistManager player;

    private PlayerCallback callback;

    public PlayerPresenter(PlaylistManager player, PlayerView playerView)
    {
        this.player = player;
        // The view gets the presenter during construction, before any callback is set.
        playerView.setPresenter(this);
    }

    public void play()
    {
        player.play();
    }

    public void pause()
    {
        player.pause();
    }

    public void next()
    {
        player.next();
    }

    public void previous()
    {
        player.previous();
    }

    public boolean isPlaying()
    {
        // Same rule as the notification: states 2 and 0 count as playing, and any other value does
        // not.
        return player.getPlayerState() == 2 || player.getPlayerState() == 0;
    }

    /**
     * Get current track
     *
     * @return current track
     */
    public PlaybackItem getCurrentItem()
    {
        return player.getCurrentTrack();
    }

    public long getPosition()
    {
        return player.getPosition();
    }

    public long getDuration()
    {
        return player.getDuration();
    }

    public int getPlaybackState()
    {
        return player.getPlayerState();
    }

    public PlayerCallback getCallback()
    {
        return callback;
    }

    public void setCallback(final PlayerCallback callback)
    {
        this.callback = callback;
    }

    /**
     * index and shuffleMode are passed unchanged to PlaylistManager.setPlaylist.
     */
    public void setQueue(ArrayList<PlaybackItem> items, int index, int shuffleMode)
    {
        player.setPlaylist(items, index, shuffleMode);
    }

    /**
     * Position in milliseconds, passed on as is.
     */
    public void seekTo(int ms)
    {
        player.seekTo(ms);
    }

    public void attachView(ViewGroup container)
    {
        player.setContainer(container);
    }

    /**
     * Listener contract that setCallback stores. onProgress takes current and total as longs,
     * matching what getPosition and getDuration return.
     */
    public interface PlayerCallback
    {

        void onItemChanged(PlaybackItem item);

        void onProgress(long current, long total);

        void onQueueChanged(ArrayList<PlaybackItem> items);

        /**
         * Playlist changed
         */
        void onPlaylistChanged(int currentIndex, int lastIndex, final int currentVideos);
    }
}
