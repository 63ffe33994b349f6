/*
 * Carries the artist name that getArtistInfo sends as the artist query parameter; a null name
 * fails at once.
 */
package com.melvora.audioplayer.libs.lastfmapi.models;

/**
 * An artist.getinfo lookup by artist name.
 */
public class ArtistInfoRequest {
    public final String name;

    public ArtistInfoRequest(String name) {
        this.name = name;
    }
}
