/*
 * Gson fills it from the artist object; only the image list is mapped, and every other field of
 * the answer is dropped.
 */
package com.melvora.audioplayer.libs.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "artist" object of an artist.getinfo answer; images are listed from small to mega, so index
 * 2 is the large picture.
 */
public class ArtistInfoResponse {
    @SerializedName("image")
    public List<Image> images;

    public static class Image {
        /**
         * Each entry's url comes from the JSON key "#text".
         */
        @SerializedName("#text")
        public String url;
        public String size;
    }
}
