/*
 * Parcelable description of one playable track: id, path, title, artist, album and album-art
 * strings, plus an untyped userData slot that the notification code expects to hold a Song.
 * Identity rests on the id: equals and hashCode both use it when it is set and fall back to object
 * identity otherwise. Fields go into a parcel as id, title, artist, album, albumArt, path, and the
 * Parcel constructor reads them back in that order.
 */
package com.melvora.audioplayer.element.coreplayer.item;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackItem implements Parcelable {

    /**
     * Raw Creator whose two overrides delegate to createItem and newItemArray, so both of them
     * produce PlaybackItem values.
     */
    public static final Creator<PlaybackItem> CREATOR = new Creator() {
        public PlaybackItem createItem(Parcel in) {
            return new PlaybackItem(in);
        }
        public PlaybackItem[] newItemArray(int size) {
            return new PlaybackItem[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return  newItemArray(size);
        }
    };

    private String id;

    private String path;

    private String title;

    private String artist;

    private String album;

    private String albumArt; // ảnh của video

    // Custom user data
    private Object userData;

    public PlaybackItem() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every value. userData is not parceled, so it is null in an item read back
     * this way.
     */
    public PlaybackItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumArt = in.readString();
        path = in.readString();
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbumArt(String art) {
        albumArt = art;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlaybackItem) {
            // Items compare by id alone. An item without an id equals only itself.
            return id != null ? id.equals(((PlaybackItem) o).id) : this == o;
        }
        // For a non-PlaybackItem, including null, this is Object.equals and gives false.
        return super.equals(o);
    }

    /**
     * Follows equals, so equal items find each other as hash keys.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(albumArt);
        dest.writeString(path);
    }
}
