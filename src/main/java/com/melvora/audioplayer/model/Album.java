/*
 * Immutable album record that can be passed in a Parcel. writeToParcel writes id, name, song count
 * and date added in that order, and the Parcel constructor reads them back in the same order, so
 * both must change together. equals compares only ids, so any two albums with id -1 from the
 * default or name-only constructors are equal.
 */
package com.melvora.audioplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    /**
     * Raw-typed Creator; the two overridden methods delegate to typed helpers that build one Album
     * or an array.
     */
    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator() {
        public Album createAlbum(Parcel parcel) {
            return new Album(parcel);
        }

        public Album[] createAlbumArray(int size) {
            return new Album[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createAlbum(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createAlbumArray(size);
        }
    };
    public final long id;
    public final String name;
    public final int songCount;
    public final long dateAdded;


    /**
     * id -1 marks an album with no MediaStore id.
     */
    public Album() {
        id = -1;
        name = "";
        songCount = 0;
        dateAdded = 0;
    }

    public Album(long id, String name, int songCount, long dateAdded) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.dateAdded = dateAdded;
    }


    protected Album(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        songCount = parcel.readInt();
        dateAdded = parcel.readLong();
    }

    /**
     * Name-only album with id -1, zero songs and date 0.
     */
    public Album(String name) {
        id = -1;
        this.name = name;
        songCount = 0;
        dateAdded = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeInt(songCount);
        parcel.writeLong(dateAdded);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Album) {
            Album anotherAlbum = (Album) o;
            // Only the id decides equality; name, count and date are ignored.
            return id == anotherAlbum.id;
        } else
            return super.equals(o);
    }
}
