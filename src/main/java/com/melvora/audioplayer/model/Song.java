/*
 * Holds one audio or video track and passes it in a Parcel. getUri builds an art or thumbnail
 * address: MediaStore music gets an album-art content URI from albumId, MediaStore video gets a
 * video content URI from the id, and other items get a ThumbnailRequestHandler scheme joined to
 * the file path. writeToParcel and the Parcel constructor use the same field order. equals
 * compares only ids.
 */
package com.melvora.audioplayer.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.melvora.audioplayer.element.util.TrackLookup;
import com.melvora.audioplayer.library.ThumbnailRequestHandler;

public class Song implements Parcelable {
    /**
     * Raw-typed Creator; the overridden methods delegate to typed helpers.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator() {
        public Song createSong(Parcel parcel) {
            return new Song(parcel);
        }

        public Song[] createSongArray(int size) {
            return new Song[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createSong(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createSongArray(size);
        }
    };
    public final long id;
    public final long albumId;
    public final long artistId;
    /**
     * Title and artist are the only mutable fields and change together through setTitleAndArtist.
     */
    public String title;
    public String artist;
    public final String album;
    public final int duration;
    public final int track;
    private final String path;
    public final long dateAdded;
    public final int kind;
    public final boolean isMedia;

    /**
     * kind -1 is neither music nor video; with isMedia false, getUri takes the music-scheme
     * branch.
     */
    public Song() {
        id = -1;
        albumId = -1;
        artistId = -1;
        title = "";
        artist = "";
        album = "";
        duration = -1;
        track = -1;
        path = "";
        dateAdded = 0;
        kind = -1;
        isMedia = false;
    }

    /**
     * kind 0 with isMedia false sends getUri to the video-scheme branch.
     */
    public Song(long id) {
        this.id = id;
        albumId = -1;
        artistId = -1;
        title = "";
        artist = "";
        album = "";
        duration = -1;
        track = -1;
        path = "";
        dateAdded = 0;
        kind = 0;
        isMedia = false;
    }

    public Song(long id, long albumId, long artistId, String title, String artist, String album, int duration, int trackNumber, String path, long dateAdded, int type, boolean isMedia) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.track = trackNumber;
        this.path = path;
        this.dateAdded = dateAdded;
        this.kind = type;
        // kind = 1 music, kind = 0 video
        // isMedia = true for MediaStore entries
        this.isMedia = isMedia;
    }

    /**
     * Read order must match writeToParcel, starting with albumId and album.
     */
    protected Song(Parcel parcel) {
        albumId = parcel.readLong();
        album = parcel.readString();
        artistId = parcel.readLong();
        artist = parcel.readString();
        duration = parcel.readInt();
        id = parcel.readLong();
        title = parcel.readString();
        track = parcel.readInt();
        path = parcel.readString();
        dateAdded = parcel.readLong();
        kind = parcel.readInt();
        // isMedia travels as an int, 1 for true.
        isMedia = parcel.readInt() == 1;
    }

    public String getUri() {
        if (isMedia) {
            if (kind == 1)
                return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
            else {
                long id = this.id;

                // When the path passes isLmVideoUri, the album field is read as the video id, so
                // it must hold a decimal number or Long.valueOf throws NumberFormatException.
                if (isUriPath())
                    id = Long.valueOf(album);

                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString();
            }
        } else {
            if (kind == 0)
                return String.format("%s:%s", ThumbnailRequestHandler.videoScheme, getFilePath());
            else
                return String.format("%s:%s", ThumbnailRequestHandler.musicScheme, getFilePath());
        }
    }

    public void setTitleAndArtist(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public boolean isUriPath() {
        return TrackLookup.isLmVideoUri(path);
    }

    public String getFilePath() {
        // Returns only the path part of the stored URI.
        if (isUriPath())
            return Uri.parse(path).getPath();
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Song) {
            Song anotherSong = (Song) o;
            // Only ids decide equality, so two songs with the same id but different kinds are
            // equal.
            return id == anotherSong.id;
        } else
            return super.equals(o);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(albumId);
        parcel.writeString(album);
        parcel.writeLong(artistId);
        parcel.writeString(artist);
        parcel.writeInt(duration);
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeInt(track);
        parcel.writeString(path);
        parcel.writeLong(dateAdded);
        parcel.writeInt(kind);
        // Stored as 1 or 0 so the Parcel constructor can compare with 1.
        parcel.writeInt(isMedia ? 1 : 0);
    }
}
