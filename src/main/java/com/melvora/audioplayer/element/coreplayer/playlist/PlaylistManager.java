/*
 * Keeps an ordered play queue of PlaybackItems over a PlaybackControl, with the current item at
 * currentIndex, and drives the player whenever the index moves. setPlaylist moves the chosen item
 * to the front and orders the rest either randomly or by their position after the chosen item in
 * the original list, wrapping around. Completion from the player advances the index according to
 * the repeat mode, while next, previous and moveToNext move it as user actions. Each move notifies
 * listeners with onPlaylistChanging then onPlaylistChanged; tracks, originalTracks, currentIndex
 * and startIndex are shared by all these paths.
 */
package com.melvora.audioplayer.element.coreplayer.playlist;

import android.view.ViewGroup;

import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.media.PlaybackControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class PlaylistManager {
    private PlaybackControl player;
    private ArrayList<PlaylistListener> listeners = new ArrayList<>();
    private ArrayList<PlaybackItem> tracks = new ArrayList<>();
    /**
     * The list in the order given to setPlaylist; used to rank items when shuffle is turned off.
     */
    private ArrayList<PlaybackItem> originalTracks = new ArrayList<>();
    /**
     * -1 means no playlist; setPlaylist sets it to 0, since the chosen track is moved to the
     * front.
     */
    private int currentIndex = -1;
    private int shuffleMode;
    /**
     * Index of the chosen track in originalTracks, which anchors the unshuffled order.
     */
    private int startIndex;
    private int repeatMode;

    public PlaylistManager(PlaybackControl player) {
        this.player = player;
        this.player.setCompletionListener(new PlaybackControl.CompletionListener() {
            @Override
            public void onCompletion() {
                // A finished or unopenable track advances as a non-user move, so the repeat mode
                // applies.
                moveIndex(+1, false);
            }
        });
    }


    /**
     * Example with 3 tracks at index 2: on completion, repeat 0 keeps index 2 and pauses, repeat 1
     * wraps to 0 and plays, repeat 2 replays index 2. A user move wraps too, so next from 2 goes
     * to 0, while previous from 0 stays at 0 through Math.max and replays the first track.
     */
    private void moveIndex(int amount, boolean fromUser) {
        if (currentIndex == -1) {
            return;
        }
        int lastIndex = currentIndex;
        boolean resume = true;
        currentIndex = Math.max(0, currentIndex + amount);

        if (!fromUser) {
            // repeat mode: 0 none, 1 all, 2 current track
            if (repeatMode == 0) {
                if (currentIndex < tracks.size()) {
                    currentIndex = currentIndex % tracks.size();
                } else {
                    currentIndex = lastIndex;
                    currentIndex = currentIndex % tracks.size();
                    resume = false;
                }
            } else if (2 == repeatMode) {
                currentIndex = lastIndex;
            } else if (1 == repeatMode) {
                currentIndex = currentIndex % tracks.size();
            } else {
                // Any other repeat value pauses, leaving the index advanced.
                resume = false;
            }
        } else {
            if (this.tracks == null) {
                currentIndex = -1;
            } else {
                currentIndex = currentIndex % tracks.size();
            }
        }


        if (resume) {
            // setTrack comes before play, so the player loads the new item rather than resuming
            // the old one.
            player.setTrack(getCurrentTrack());
            player.play();
        } else {
            player.pause();
        }
        notifyPlaylistChanging();
        notifyPlaylistChanged();
    }

    /**
     * Reorders tracks after index in place: randomly when shuffle is true, otherwise by rank in
     * copy, where items before startIndex rank after all others. Example: copy [A,B,C,D] with
     * startIndex 2 gives ranks A 4, B 5, C 2, D 3, so a queue [C,A,B,D] at index 0 becomes
     * [C,D,A,B].
     */
    public static void shuffleUpcoming(ArrayList copy, ArrayList tracks, int index, boolean shuffle, int startIndex) {
        ArrayList tmpList = new ArrayList();

        for (int i = index + 1; i < tracks.size(); i++) {
            tmpList.add(tracks.get(i));
        }
        final HashMap<Object, Integer> ranks = new HashMap<Object, Integer>(tracks
                .size() - (index));
        for (int i = 0; i < copy.size(); i++) {
            int offset = i;
            if (i < startIndex) {
                offset += copy.size();
            }
            ranks.put(copy.get(i),
                    offset);
        }
        ArrayList rnd = tmpList;

        if (shuffle) {
            rnd = new ArrayList();
            Random r = new Random();
            // Each pass takes a random remaining item and removes it, so the result is a random
            // order of the same items.
            for (int i = 0, sz = tmpList.size(); i < sz; i++) {
                int pick = r.nextInt(tmpList
                        .size());
                rnd.add(tmpList.get(pick));
                tmpList.remove(pick);
            }
        } else {

            Collections.sort(rnd, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    // An item missing from ranks makes get return null; the unboxing throws and
                    // the pair compares equal.
                    try {
                        int arank = ranks
                                .get(a), brank = ranks
                                .get(b);
                        if (arank > brank) {
                            return 1;
                        } else if (arank < brank) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } catch (Exception e) {

                    }

                    return 0;
                }
            });
        }
        // rnd holds exactly the items after index, so it fills those positions one to one.
        for (int i = index + 1; i < tracks.size(); i++) {
            tracks.set(i, rnd.get(i - (index) - 1));
        }
        ranks.clear();
    }

    public static ArrayList copyList(ArrayList list) {
        return new ArrayList(list);
    }

    /**
     * Returns the items after offset as a new list, in a random order when shuffleMode is 1; the
     * source list is not changed.
     */
    public static ArrayList<PlaybackItem> copyUpcoming(ArrayList<PlaybackItem> tracks, int offset, int shuffleMode) {
        ArrayList<PlaybackItem> tmpList = new ArrayList<>();
        for (int i = offset + 1; i < tracks.size(); i++) {
            tmpList.add(tracks.get(i));
        }

        ArrayList cpy = tmpList;
        if (shuffleMode == 1) {
            int sz = tmpList.size();
            cpy = new ArrayList();
            Random r = new Random();
            for (int i = 0; i < sz; i++) {
                PlaybackItem item = tmpList.get(r.nextInt(tmpList
                        .size()));
                cpy.add(item);
                tmpList.remove(item);
            }
        }
        return cpy;
    }

    private void reset() {
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        if (originalTracks == null) {
            originalTracks = new ArrayList<>();
        }
        tracks.clear();
        originalTracks.clear();
        currentIndex = -1;

    }

    private void notifyPlaylistChanged() {
        for (PlaylistListener c : listeners) {
            c.onPlaylistChanged(this);
        }
    }

    private void notifyPlaylistChanging() {
        for (PlaylistListener c : listeners) {
            c.onPlaylistChanging(this);
        }
    }

    public int getShuffleMode() {
        return this.shuffleMode;
    }

    /**
     * Only a real change reorders: mode 1 randomizes the upcoming items, any other value restores
     * their order from originalTracks and startIndex. The current item keeps its place.
     */
    public void setShuffleMode(int shuffleMode) {
        int oldValue = this.shuffleMode;
        this.shuffleMode = shuffleMode;
        boolean changed = oldValue != this.shuffleMode;
        if (changed) {
            shuffleUpcoming(originalTracks, tracks, currentIndex, 1 == shuffleMode, startIndex);
            notifyPlaylistChanged();
        }
    }


    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void setContainer(ViewGroup viewGroup) {
        player.setContainer(viewGroup);
    }


    /**
     * Copies each field into the current item in place rather than replacing it; does nothing when
     * there is no current track.
     */
    public void updateCurrentTrack(PlaybackItem track) {
        PlaybackItem currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            currentTrack.setId(track.getId());
            currentTrack.setTitle(track.getTitle());
            currentTrack.setArtist(track.getArtist());
            currentTrack.setAlbum(track.getAlbum());
            currentTrack.setPath(track.getPath());
            currentTrack.setAlbumArt(track.getAlbumArt());
            currentTrack.setUserData(track.getUserData());
        }
    }


    public void addListener(PlaylistListener listener) {
        listeners.add(listener);
    }

    /**
     * Overwrites each slot after currentIndex with the given list's entries in order; the list
     * must hold at least as many items as there are upcoming slots.
     */
    public void replaceUpcoming(ArrayList<PlaybackItem> tracks) {
        for (int i = currentIndex + 1, sz = this.tracks.size(); i < sz; i++) {
            this.tracks.set(i, tracks.get(i - (currentIndex) - 1));
        }
    }

    /**
     * The chosen track goes to the front, so the queue plays from index 0 whatever index was
     * given. An empty list leaves the playlist cleared and starts nothing, though the shuffle mode
     * is still set.
     */
    public void setPlaylist(ArrayList<PlaybackItem> tracks, int index, int shuffleMode) {
        this.reset();
        this.shuffleMode = shuffleMode;

        if (tracks.size() == 0) {
            return;
        }

        // Kept before reordering so unshuffled order can later be rebuilt from it.
        this.originalTracks = PlaylistManager.copyList(tracks);

        this.currentIndex = index;
        startIndex = index;

        ArrayList<PlaybackItem> copy = new ArrayList<>(tracks);
        PlaybackItem track = copy.get(this.currentIndex);
        this.tracks.add(track);
        copy.remove(this.currentIndex);
        this.tracks.addAll(copy);
        currentIndex = 0;

        PlaylistManager.shuffleUpcoming(originalTracks, this.tracks,
                this.currentIndex, 1 == shuffleMode, startIndex);

        player.setTrack(this.getCurrentTrack());
        player.play();

        notifyPlaylistChanging();
        notifyPlaylistChanged();
    }


    public long getPosition() {
        return player.getPosition();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Moves the item index places ahead of the current one to just after it, then plays it as a
     * user move. Example: at 0, moveToNext(3) moves item 3 to slot 1 and plays it.
     */
    public void moveToNext(int index) {
        int targetIndex = this.currentIndex + index;
        if (targetIndex < this.tracks.size()) {
            PlaybackItem item = this.tracks.get(targetIndex);
            this.tracks.remove(targetIndex);
            this.tracks.add(this.currentIndex + 1, item);
            moveIndex(1, true);
        }
    }

    public interface PlaylistListener {

        void onPlaylistChanged(PlaylistManager playlist);

        void onPlaylistChanging(PlaylistManager playlist);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Removes the item index places ahead of the current one from the queue and its first equal
     * item from originalTracks; only onPlaylistChanged fires, and the current track keeps playing.
     */
    public void removeUpcoming(int index) {

        int targetIndex = this.currentIndex + index;
        if (targetIndex < this.tracks.size()) {
            PlaybackItem item = this.tracks.get(targetIndex);
            this.tracks.remove(targetIndex);
            this.originalTracks.remove(item);
            notifyPlaylistChanged();
        }
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void next() {
        moveIndex(+1, true);
    }

    public void previous() {
        moveIndex(-1, true);
    }

    public ArrayList<PlaybackItem> getUpcomingTracks() {
        if (tracks == null || tracks.size() == 0) {
            return new ArrayList<PlaybackItem>();
        }
        if (currentIndex == -1) {
            return new ArrayList<PlaybackItem>();
        }
        // Shuffle mode 0 returns the upcoming items in queue order.
        return PlaylistManager.copyUpcoming(tracks, currentIndex, 0);
    }

    /**
     * Null with no playlist or an index outside the queue.
     */
    public PlaybackItem getCurrentTrack() {
        if (tracks == null || tracks.size() == 0) {
            return null;
        }
        if (currentIndex == -1) {
            return null;
        } else if (currentIndex >= 0 && currentIndex < tracks.size()) {
            return tracks.get(currentIndex);
        } else {
            return null;
        }
    }

    public void stop() {
        player.stop();
    }

    public int getPlayerState() {
        return player.getState();
    }
}
