package com.melvora.audioplayer.element.metadata;

import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;

/**
 * Status 0 means exactly one track was loaded; status 1 means extraction failed and tracks is
 * null.
 */
public interface MetadataCallback {

    /**
     * Audio metadata loaded
     *
     * @param tracks Loaded tracks.
     * @param status Status code.
     */
    void onMetadataLoaded(ArrayList<Song> tracks, int status);
}
