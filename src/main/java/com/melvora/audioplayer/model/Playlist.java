/*
 * Immutable playlist record that can be passed in a Parcel. writeToParcel writes the sort order
 * first, then id, name and track count, and the Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package com.melvora.audioplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlist implements Parcelable {
    /**
     * Raw-typed Creator; the overridden methods delegate to typed helpers.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator() {
        public Playlist createPlaylist(Parcel parcel) {
            return new Playlist(parcel);
        }

        public Playlist[] createPlaylistArray(int size) {
            return new Playlist[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createPlaylist(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createPlaylistArray(size);
        }
    };
    public final long id;
    public final String name;
    public final int trackCount;
    public final int sortOrder;

    /**
     * -1 for id, track count and sort order marks a playlist with no stored values.
     */
    public Playlist() {
        id = -1;
        name = "";
        trackCount = -1;
        sortOrder = -1;
    }

    /**
     * The order argument comes before trackCount here and is stored in sortOrder.
     */
    public Playlist(long id, String name, int order, int trackCount) {
        this.id = id;
        this.name = name;
        this.trackCount = trackCount;
        this.sortOrder = order;
    }

    /**
     * Read order must match writeToParcel, starting with sortOrder.
     */
    protected Playlist(Parcel parcel) {
        sortOrder = parcel.readInt();
        id = parcel.readLong();
        name = parcel.readString();
        trackCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(sortOrder);
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeInt(trackCount);
    }
}
