package com.melvora.audioplayer.element.tracks;

import com.melvora.audioplayer.model.MediaFolder;

import java.util.ArrayList;

/**
 * Receives the list of MediaFolder results produced by a track scan.
 */
public interface TracksCallback {
    void onFoldersLoaded(ArrayList<MediaFolder> result);
}
