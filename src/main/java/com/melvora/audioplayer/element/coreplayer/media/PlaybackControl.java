/*
 * Contract between a playlist and a playback engine: load a track, play, pause, stop and seek,
 * place video in a container, report state, position and duration, and signal completion.
 */
package com.melvora.audioplayer.element.coreplayer.media;

import android.view.ViewGroup;

import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;

public interface PlaybackControl {
    void stop();

    void seekTo(long position);

    void setContainer(ViewGroup viewGroup);

    void setTrack(PlaybackItem track);

    void setCompletionListener(CompletionListener listener);

    void play();

    void pause();

    int getState();

    long getPosition();

    long getDuration();

    void onDestroy();

    public interface CompletionListener {
        void onCompletion();
    }
}
