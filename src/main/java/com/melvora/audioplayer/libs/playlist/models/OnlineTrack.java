/*
 * Holds one online track for display and lookup; all fields are set once in the constructor, and
 * identity rests on the id alone, so the same id with a different title still counts as a
 * duplicate.
 */
package com.melvora.audioplayer.libs.playlist.models;

/**
 * A track from an online search result or playlist page. Two tracks are equal when their ids are,
 * which is how the parsers drop duplicates.
 */
public class OnlineTrack {
    private final String id;
    private final long duration;
    private final String title;
    private final String user;
    private final String imageUrl;
    private final String extra;

    /**
     * duration is in seconds as the page gives it; extra is free data the parsers leave null.
     */
    public OnlineTrack(String id, long duration, String title, String user, String imageUrl, String extra) {
        this.id = id;
        this.duration = duration;
        this.title = title;
        this.user = user;
        this.imageUrl = imageUrl;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    /**
     * The key a search section stores the track under.
     */
    public String getKey() {
        // An id of "abc" gives the key "onlinetrack_abc"; a null id gives "onlinetrack_null".
        return "onlinetrack_" + id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The uploader, shown under the title.
     */
    public String getSubtitle() {
        // Returns the same uploader field as getArtist, so subtitle and artist always match.
        return user;
    }

    public String getArtist() {
        return user;
    }

    /**
     * Never null, so it can go straight into Uri.parse.
     */
    public String getArtworkUrl() {
        // A null imageUrl comes back as an empty string.
        return imageUrl != null ? imageUrl : "";
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals false for every argument, so such tracks are never dropped as
        // duplicates.
        return o instanceof OnlineTrack && id != null && id.equals(((OnlineTrack) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching the null check in equals.
        return id != null ? id.hashCode() : 0;
    }
}
