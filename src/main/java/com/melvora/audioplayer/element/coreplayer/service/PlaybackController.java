/*
 * Holds one process-wide controller with a reference to the bound MusicPlayer and forwards
 * commands to that player's PlaylistManager. Songs are turned into PlaybackItem entries whose id
 * is the song id as text and whose user data is the Song, and isCurrentTrack and
 * MusicPlayer.recordPlay rely on that. The getters return defaults when no player is set, but the
 * commands assume one. play, pause and stop call refresh so that state changes are broadcast at
 * once.
 */
package com.melvora.audioplayer.element.coreplayer.service;

import android.widget.RelativeLayout;

import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.playlist.PlaylistManager;
import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The one handle every screen plays through. It forwards to the PlaylistManager of the bound
 * MusicPlayer (PlayerActivity hands it over); until then the getters answer as if nothing plays.
 */
public class PlaybackController {
    private static PlaybackController instance;
    private MusicPlayer player;

    /**
     * Created lazily on first call and kept for the life of the process.
     */
    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public MusicPlayer getPlayer() {
        return player;
    }

    /**
     * Setting null puts the getters back to the answers they give for an unbound player.
     */
    public void setPlayer(MusicPlayer player) {
        this.player = player;
    }

    /**
     * Reads player without a null check, so every command that uses it needs a bound player.
     * Callers must test getPlayer first, as RemoteControlReceiver does.
     */
    private PlaylistManager queue() {
        return player.getPlaylistManager();
    }

    /**
     * Plays songs from start; shuffle true orders the rest at random.
     */
    public void play(ArrayList<Song> songs, int start, boolean shuffle, String source) {
        // Replaces the whole queue. The shuffle flag is passed on as shuffle mode 1 or 0.
        queue().setPlaylist(createItems(songs, source), start, shuffle ? 1 : 0);
    }

    public void play() {
        queue().play();
        // refresh pushes the new state to screens and the notification at once, and restarts the
        // progress loop when playback is wanted.
        player.refresh();
    }

    public void pause() {
        queue().pause();
        player.refresh();
    }

    public void next() {
        queue().next();
    }

    public void previous() {
        queue().previous();
    }

    public void stop() {
        queue().stop();
        player.refresh();
    }

    /**
     * Stops when a player is bound; the sleep timer may end after every screen has gone.
     */
    public void stopPlayback() {
        if (player != null) {
            stop();
        }
    }

    /**
     * Playing, or started and still preparing.
     */
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        int state = queue().getPlayerState();
        // These are the same two states that MusicPlayer.refresh treats as wanted playback.
        return state == 0 || state == 2;
    }

    public boolean isStopped() {
        // Any state other than 0 or 2 counts as stopped, and so does an unbound player.
        return !isPlaying();
    }

    /**
     * Something is loaded to play, playing or paused.
     */
    public boolean isActive() {
        // getCurrentItem is null without a player, so the && stops before queue() could fail.
        return getCurrentItem() != null && queue().getPlayerState() != 4;
    }

    public boolean isCurrentTrack(Song song) {
        PlaybackItem current = getCurrentItem();
        // Compares in the string form that createItem stores, so song id 42 matches item id "42".
        return song != null && current != null && current.getId().equals(String.valueOf(song.id));
    }

    public PlaybackItem getCurrentItem() {
        return player == null ? null : queue().getCurrentTrack();
    }

    /**
     * The queue entry of a song: its id, tags and path, with the song itself as user data.
     */
    public PlaybackItem createItem(Song song, String source) {
        PlaybackItem item = new PlaybackItem();
        if (song != null) {
            item.setId(String.valueOf(song.id));
            item.setTitle(song.title);
            item.setArtist(song.artist);
            item.setAlbum(song.album);
            item.setPath(song.getFilePath());
            item.setAlbumArt(song.getUri());
            item.setUserData(song);
        } else {
            // A null song still yields an item, with an empty id and no user data, so items built
            // here never have a null id.
            item.setId("");
        }
        return item;
    }

    private ArrayList<PlaybackItem> createItems(ArrayList<Song> songs, String source) {
        ArrayList<PlaybackItem> items = new ArrayList<>();
        for (Song song : songs) {
            items.add(createItem(song, source));
        }
        return items;
    }

    /**
     * The items after the current one, in play order.
     */
    public List<PlaybackItem> getQueue() {
        // Returns a fresh empty list when unbound, so callers can iterate without a null check.
        return player == null ? new ArrayList<PlaybackItem>() : queue().getUpcomingTracks();
    }

    /**
     * offset counts from the current item, so 1 is the next one.
     */
    public void removeAt(int offset) {
        // For example, offset 2 removes the item after the next one.
        queue().removeUpcoming(offset);
    }

    public void playAt(int offset) {
        queue().moveToNext(offset);
    }

    public void updateQueue(ArrayList<Song> songs) {
        // The items are rebuilt with an empty source, and only the part after the current item is
        // replaced.
        queue().replaceUpcoming(createItems(songs, ""));
    }

    public long getPosition() {
        // 0 when unbound, like duration, shuffle mode and repeat mode.
        return player == null ? 0 : queue().getPosition();
    }

    public long getDuration() {
        return player == null ? 0 : queue().getDuration();
    }

    public void seekTo(int position) {
        queue().seekTo(position);
    }

    public int getShuffleMode() {
        return player == null ? 0 : queue().getShuffleMode();
    }

    public void setShuffleMode(int mode) {
        queue().setShuffleMode(mode);
    }

    /**
     * 0 none, 1 all, 2 the current song.
     */
    public int getRepeatMode() {
        return player == null ? 0 : queue().getRepeatMode();
    }

    public void setRepeatMode(int mode) {
        queue().setRepeatMode(mode);
    }

    public void setVideoView(RelativeLayout container) {
        // Hands the queue the layout that video is shown in. Like the other setters, it needs a
        // bound player.
        queue().setContainer(container);
    }
}
