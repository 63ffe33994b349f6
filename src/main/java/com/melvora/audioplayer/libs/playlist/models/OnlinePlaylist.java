/*
 * Holds one online playlist for display and lookup; identity rests on the id alone, so title,
 * dates and counts play no part in equals or hashCode.
 */
package com.melvora.audioplayer.libs.playlist.models;

/**
 * A playlist from an online search result page. The parser sets trackCount, author and
 * artworkUrl after construction. Two playlists are equal when their ids are.
 */
public class OnlinePlaylist {
    public final long dateAdded;
    public final long dateModified;
    private final String id;
    private final String title;
    public long trackCount;
    /**
     * Starts empty rather than null, so it can be shown before the parser fills it.
     */
    public String author = "";
    /**
     * Never null, so it can go straight into Uri.parse.
     */
    public String artworkUrl = "";

    public OnlinePlaylist(long dateAdded, long dateModified, String id, String title, long trackCount) {
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.id = id;
        this.title = title;
        this.trackCount = trackCount;
    }

    public String getId() {
        return id;
    }

    /**
     * The key a search section stores the playlist under.
     */
    public String getKey() {
        // An id of "abc" gives the key "onlineplaylist_abc"; a null id gives
        // "onlineplaylist_null".
        return "onlineplaylist_" + id;
    }

    public String getName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals false for every argument.
        return o instanceof OnlinePlaylist && id != null && id.equals(((OnlinePlaylist) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching the null check in equals.
        return id != null ? id.hashCode() : 0;
    }
}
