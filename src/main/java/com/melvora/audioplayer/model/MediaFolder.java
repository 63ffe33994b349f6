/*
 * Mutable holder for a folder's name, path and media count that can be passed in a Parcel.
 * writeToParcel writes name, path and count in that order, and the Parcel constructor reads them
 * back in the same order.
 */
package com.melvora.audioplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFolder implements Parcelable {

    public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>() {
        @Override
        public MediaFolder createFromParcel(Parcel in) {
            return new MediaFolder(in);
        }

        @Override
        public MediaFolder[] newArray(int size) {
            return new MediaFolder[size];
        }
    };

    private String name;
    private String path;
    /**
     * Public, and also settable through setCount.
     */
    public int count;

    /**
     * Leaves name and path null and count 0 until the setters are called.
     */
    public MediaFolder(){}

    /**
     * Read order must match writeToParcel.
     */
    protected MediaFolder(Parcel in) {
        name = in.readString();
        path = in.readString();
        count = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public void setCount(int count){
        this.count = count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(count);
    }


}
