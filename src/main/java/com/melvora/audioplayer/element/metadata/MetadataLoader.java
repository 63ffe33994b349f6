/*
 * Reads tag metadata from one media file off the main thread and reports it as a Song.
 * loadMetadata starts a fresh AsyncTask per call, and doInBackground runs MediaMetadataRetriever
 * on the path. onPostExecute gives the callback a one-element list with status 0, or a null list
 * with status 1 when extraction failed.
 */
package com.melvora.audioplayer.element.metadata;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import com.melvora.audioplayer.model.Song;

import java.util.ArrayList;

public class MetadataLoader {

    /**
     * Only the first entry affects the result: a path ending in it gets Song kind 0, and any other
     * path gets kind 1.
     */
    public static String[] SUPPORTED_EXTENSIONS = {"mp4","m4a","mkv",};

    public void loadMetadata(String path, MetadataCallback callback) {

        // An AsyncTask can run only once, so each call needs its own task.
        MetadataTask task = new MetadataTask(callback);
        task.execute(path);
    }

    private static class MetadataTask extends AsyncTask<String, Void, Song> {

        private MetadataCallback listener;

        public MetadataTask(MetadataCallback callback) {
            listener = callback;
        }
        public Song extractTrack(String path) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (title == null){
                    // With no title tag, the file name minus its last four characters is used:
                    // "/music/track.mp3" has the segment "track.mp3", which becomes "track". A
                    // segment shorter than four characters makes substring throw, which ends in a
                    // null result.
                    title = (Uri.parse(path).getLastPathSegment()).substring(0,(Uri.parse(path).getLastPathSegment()).length() - 4);
                }
                String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null){
                    artist = "Unknown";
                }
                // Album stays null when its tag is missing; unlike title and artist it has no
                // fallback.
                String album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Integer.parseInt throws on a missing duration; the catch below turns that into a
                // null result.
                int durationMs = Integer.parseInt(duration);

                Song track = null;
                // With an empty extension array no Song is built, track stays null and the
                // callback gets status 1.
                if (SUPPORTED_EXTENSIONS.length > 0) {

                    if (path.endsWith(SUPPORTED_EXTENSIONS[0])) {
                        // Fields other than title, artist, album, duration, path and kind are
                        // filled with -1 or false.
                        track = new Song(
                                -1L,
                                -1L,
                                -1L,
                                title,
                                artist,
                                album,
                                durationMs,
                                -1,
                                path,
                                -1L,
                                0,
                                false);
                    }else {
                        track = new Song(
                                -1L,
                                -1L,
                                -1L,
                                title,
                                artist,
                                album,
                                durationMs,
                                -1,
                                path,
                                -1L,
                                1,
                                false);
                    }
                }

                // The retriever is released on success too, before the track is returned.
                mediaMetadataRetriever.release();
                return track;
            } catch (Exception e) {
                // A failed read releases the retriever too, so its file is not left open.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception ex) {}
            }
            return null;
        }

        protected Song doInBackground(final String... params) {

            return extractTrack(params[0]);
        }

        protected void onPostExecute(final Song result) {
            super.onPostExecute(result);
            if (listener != null) {
                if (result != null) {
                    ArrayList<Song> tracks = new ArrayList<>();
                    tracks.add(result);
                    listener.onMetadataLoaded(tracks, 0);
                } else {
                    listener.onMetadataLoaded(null, 1);
                }
            }

            // Cleared after one delivery so the finished task no longer holds the callback.
            listener = null;
        }
    }
}
