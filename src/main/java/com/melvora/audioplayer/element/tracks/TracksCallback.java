package com.melvora.audioplayer.element.tracks;

import com.melvora.audioplayer.model.MediaFolder;

import java.util.ArrayList;

/**
 * Receives the list of MediaFolder results produced by a track load.
 */
public interface TracksCallback {
    void onTracksLoaded(ArrayList<MediaFolder> result);
}
