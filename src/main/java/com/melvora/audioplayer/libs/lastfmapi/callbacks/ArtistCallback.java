/*
 * Gives every callback method an empty body, so a subclass overrides only the methods it uses and
 * the rest do nothing when deliver calls them in pairs.
 */
package com.melvora.audioplayer.libs.lastfmapi.callbacks;

import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoResponse;

/**
 * Answers of LastFmClient.getArtistInfo, delivered on the main thread. A success calls onResponse
 * then onArtistInfo; a failure calls onFailure then onArtistInfoFailed. Callers override the pair
 * they need.
 */
public abstract class ArtistCallback {
    public void onResponse(ArtistInfoResponse response) {
    }

    public void onArtistInfo(ArtistInfoResponse response) {
    }

    public void onFailure() {
    }

    public void onArtistInfoFailed() {
    }
}
