/*
 * Loads the tracks of one folder from the Android media store and publishes them through the
 * callback inherited from ItemLoader, filtered by a title query and sorted by a mode. onState
 * rescans: findTracks runs three media-store queries (audio, unclassified files, video) limited to
 * the folder's direct children, and buildTracks turns their rows into Song objects. Store tracks
 * go straight into pending, while file tracks are handed to MetadataLoader and added to pending
 * when their metadata arrives. pending holds every loaded track and items holds its filtered,
 * sorted view, rebuilt from pending on each publish. onMessage and setMode change the query or
 * sort mode and republish without rescanning.
 */
package com.melvora.audioplayer.screens.folder.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.metadata.MetadataCallback;
import com.melvora.audioplayer.element.metadata.MetadataLoader;
import com.melvora.audioplayer.element.tracks.ContextHolder;
import com.melvora.audioplayer.model.MediaFolder;
import com.melvora.audioplayer.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FolderLoader extends ItemLoader {

    /**
     * Suffixes tested against files-table paths in buildTracks, in this order, so those tracks
     * come out grouped by it: every mp3 before any flac.
     */
    public static String[] SUPPORTED_EXTENSIONS
            = new String[]{"mp3", "flac", "wav", "aac", "ogg", "mp4", "m4a", "mkv"};
    private Context context;
    private ContextHolder repository;
    private MediaFolder folder;
    /**
     * Starts empty, so every track passes the filter until onMessage sets a query.
     */
    private String query = "";
    private int sortMode = SORT_NONE;

    /**
     * Nothing is loaded here; scanning starts when onState is called.
     */
    public FolderLoader(Context context,
                        MediaFolder folder) {
        this.context = context;
        this.repository = new ContextHolder(context);
        this.folder = folder;
    }

    public static Cursor queryAudio(Context context,
                                    String selection, String[] selectionArgs) {
        return queryAudioSorted(context, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    private static Cursor queryAudioSorted(Context context,
                                           String selection, String[] selectionArgs, String sortOrder) {
        // The music flag and non-empty title always apply, and a caller's selection is ANDed on:
        // "x" becomes "is_music=1 AND title != '' AND x".
        String querySelection = "is_music=1 AND title != ''";
        if (!TextUtils.isEmpty(selection))
            querySelection = querySelection + " AND " + selection;

        // This projection order fixes the indices buildTracks reads, from _ID at 0 through DATA at
        // 8 and DATE_ADDED at 9.
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED,
                },

                querySelection, selectionArgs, sortOrder);
    }

    public static ArrayList<Song> findTracks(Context context,
                                                   String folder) {
        // Keeps the rows whose parent is the folder: the path starts with folder + "/" and has no
        // further "/". A % or _ in the folder name acts as a wildcard.
        String[] folderArgs = new String[]{folder + "/%", folder + "/%/%"};
        // For folder "/sdcard/Music" the patterns are "/sdcard/Music/%" and "/sdcard/Music/%/%",
        // so "/sdcard/Music/a.mp3" is kept and "/sdcard/Music/Live/b.mp3" is dropped; all three
        // queries share them.
        Cursor cursorAudio =
                queryAudio(context, MediaStore.Audio.Media.DATA + " like ? and "
                                + MediaStore.Audio.Media.DATA + " not like ? ",
                        folderArgs);
        Cursor cursorFiles = queryFiles(context,
                MediaStore.Files.FileColumns.DATA + " like ? and "
                        + MediaStore.Files.FileColumns.DATA + " not like ? ",
                folderArgs);
        Cursor cursorVideos = queryVideos(context,
                MediaStore.Video.Media.DATA + " like ? and "
                        + MediaStore.Video.Media.DATA + " not like ? ",
                folderArgs);
        // A fresh list copy of the extension array is passed on each call.
        return buildTracks(cursorAudio, cursorFiles,
                cursorVideos,
                new ArrayList<String>(Arrays.asList(SUPPORTED_EXTENSIONS)));
    }

    /**
     * Reads the audio, files and video cursors in that order, closing each one, and returns the
     * songs in that order. A null cursor adds nothing. Audio and video rows get true as the last
     * Song argument and file rows get false, which is what makes onState send file rows to
     * metadata loading.
     */
    public static ArrayList<Song> buildTracks(Cursor cursorAudio, Cursor cursorFiles,
                                                    Cursor cursorVideo, ArrayList<String> extensions) {
        ArrayList<Song> items = new ArrayList<>();

        if (cursorAudio != null && cursorAudio.moveToFirst()) {
            do {
                long audioID = cursorAudio.getLong(0);
                String audioTitle = cursorAudio.getString(1);
                String audioArtist = cursorAudio.getString(2);
                String audioAlbum = cursorAudio.getString(3);
                int durationInMillis = cursorAudio.getInt(4);
                int trackNo = cursorAudio.getInt(5);
                long artistId = cursorAudio.getInt(6);
                long albumId = cursorAudio.getLong(7);
                String path = cursorAudio.getString(8);
                long dateAdded = cursorAudio.getLong(9);
                items.add(new Song(audioID, albumId, artistId, audioTitle, audioArtist, audioAlbum,
                        durationInMillis, trackNo, path, dateAdded, 1, true));
            } while (cursorAudio.moveToNext());
        }
        if (cursorAudio != null) cursorAudio.close();
        // The files cursor is rewound and scanned once per extension, so with eight extensions
        // there are eight passes. A row is kept on the pass whose suffix its path ends with,
        // unless the path is a directory on disk.
        for (String ext : extensions)
            if (cursorFiles != null && cursorFiles.moveToFirst()) {
                do {
                    long audioID = cursorFiles.getLong(0);
                    String audioTitle = cursorFiles.getString(1);
                    String audioArtist = cursorFiles.getString(2);
                    String audioAlbum = cursorFiles.getString(3);
                    int totalTime = cursorFiles.getInt(4);
                    int trackNo = cursorFiles.getInt(5);
                    long artistId = cursorFiles.getInt(6);
                    long albumId = cursorFiles.getLong(7);
                    String path = cursorFiles.getString(8);
                    long dateAdded = cursorFiles.getLong(9);
                    if (path.endsWith(ext) && !new File(path).isDirectory())
                        items.add(new Song(audioID, albumId, artistId, audioTitle, audioArtist, audioAlbum,
                                totalTime, trackNo, path, dateAdded, 1, false));
                } while (cursorFiles.moveToNext());
            }
        // Closed only once, after all extension passes, since each pass starts again from the
        // first row.
        if (cursorFiles != null) cursorFiles.close();

        if (cursorVideo != null && cursorVideo.moveToFirst()) {
            do {
                long audioID = cursorVideo.getLong(0);
                String audioTitle = cursorVideo.getString(1);
                String audioArtist = cursorVideo.getString(2);
                String audioAlbum = cursorVideo.getString(3);
                int totalTime = cursorVideo.getInt(4);
                String path = cursorVideo.getString(5);
                long dateAdded = cursorVideo.getLong(6);
                // Video rows carry no album, artist or track number, so -1 fills those, and the
                // value before the last argument is 0 here where audio and file rows use 1.
                items.add(new Song(audioID, -1, -1, audioTitle, audioArtist, audioAlbum,
                        totalTime, -1, path, dateAdded, 0, true));
            } while (cursorVideo.moveToNext());
        }
        if (cursorVideo != null) cursorVideo.close();
        return items;
    }

    public static Cursor queryVideos(Context context,
                                     String selection, String[] selectionArgs) {
        // Video rows are ordered by display name rather than by the audio default order.
        return queryVideosSorted(context, selection, selectionArgs,
                MediaStore.Video.Media.DISPLAY_NAME);
    }

    private static Cursor queryVideosSorted(Context context,
                                            String selection, String[] selectionArgs, String sortOrder) {
        // Videos only need a non-empty title; there is no music flag to test.
        String querySelection = "title != ''";
        if (!TextUtils.isEmpty(selection))
            querySelection = querySelection + " AND " + selection;

        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED,
                },
                querySelection, selectionArgs, sortOrder);
    }


    /**
     * Rebuilds items in place from pending and returns that same list object. Both title and query
     * are lowercased, so "rain" matches "Purple Rain"; an empty query copies all of pending in its
     * current order.
     */
    private ArrayList<Song> filterByQuery(final String query) {
        items.clear();
        if (query.length() == 0) {
            items.addAll(pending);
        } else {
            for (Song track : (ArrayList<Song>) pending) {

                if (track.title
                        .toLowerCase()
                        .contains(query.toLowerCase())) {
                    items.add(track);
                }
            }
        }

        return items;
    }

    /**
     * SORT_BY_DATE puts the newest dateAdded first, SORT_BY_NAME sorts by title ascending, and SORT_BY_DURATION
     * sorts by duration descending (5000 ms before 3000 ms). Any other mode compares equal, and
     * because Collections.sort is stable, the filter order is kept.
     */
    private void sortTracks(final int mode) {
        // The comparator reads the mode passed in, not the field, so a later setMode only takes
        // effect on the next sort.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTracks((Song) o1, (Song) o2);
            }
            public int compareTracks(Song song1, Song song2) {
                if (mode == SORT_BY_DATE)
                    return (int) (song2.dateAdded - song1.dateAdded);
                else if (mode == SORT_BY_NAME)
                    return song1.title.compareTo(song2.title);
                else if (mode == SORT_BY_DURATION)
                    return song2.duration - song1.duration;
                else return 0;
            }
        });
    }

    public static Cursor queryFiles(Context context,
                                    String selection, String[] selectionArgs) {
        return queryFilesSorted(context, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    private static Cursor queryFilesSorted(Context context,
                                           String selection, String[] selectionArgs, String sortOrder) {
        // MEDIA_TYPE 0 keeps files-table entries that the store has not classed as audio, video,
        // image or playlist.
        String querySelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + 0;
        // The appended "AND" has no leading space, so the selection must end with whitespace, as
        // findTracks' " not like ? " does. The title condition is added only when a selection is
        // given.
        if (!TextUtils.isEmpty(selection))
            querySelection =
                    querySelection + " AND " + selection + "AND title != ''";
        // The audio column names give file rows the same ten indices as audio rows, so buildTracks
        // reads both with the same positions.
        return context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Audio.Media.DATE_ADDED,
                }, querySelection, selectionArgs, sortOrder);
    }


    /**
     * Republishes from what is already in pending without rescanning; every publish sets loading
     * to false and position to 0.
     */
    private void refresh() {
        items = filterByQuery(query);
        sortTracks(sortMode);
        ItemState state = new ItemState();
        state.setItems(items);
        state.setLoading(false);
        state.setPosition(0);
        if (callback != null) {
            callback.onState(state);
        }
    }


    /**
     * Changes only the order of the published list; no rescan happens.
     */
    @Override
    public void setMode(int mode) {
        this.sortMode = mode;
        refresh();
    }


    /**
     * Results are appended to pending and items is recomputed. The published state carries the
     * filtered list, and a null result publishes nothing.
     */
    public void loadFileMetadata(Song track) {
        // Each call uses a new MetadataLoader, and whether the tracks argument is null alone
        // decides whether anything is published.
        new MetadataLoader().loadMetadata(track.getFilePath(), new MetadataCallback() {
            @Override
            public void onMetadataLoaded(ArrayList<Song> tracks, int error) {
                ItemState state = new ItemState();
                if (tracks != null) {
                    // Appending to pending keeps these tracks through later query or mode changes,
                    // until the next onState clears them.
                    pending.addAll(tracks);
                    items = filterByQuery(query);
                    sortTracks(sortMode);
                    state.setItems(items);
                    state.setLoading(false);
                    state.setPosition(0);
                    if (callback != null) {
                        callback.onState(state);
                    }
                }
            }
        });
    }

    /**
     * The incoming state is not read; each call rescans the folder's path.
     */
    @Override
    public void onState(ItemState state) {
        // Both lists are cleared before rescanning. The media-store tracks are published once,
        // filtered and sorted, even when there are none.
        pending.clear();
        items.clear();
        ArrayList<Song> tracks = new ArrayList<>(findTracks(context, folder.getPath()));
        ArrayList<Song> storeTracks = new ArrayList<>();
        for (Song track : tracks) {
            // Tracks not known to the media store get their metadata read separately
            if (!track.isMedia) {
                // Each file track starts its own metadata load, so the callback may get one state
                // from this method plus one for each load that returns tracks.
                loadFileMetadata(track);
            } else {
                storeTracks.add(track);
            }
        }
        ItemState finalState = new ItemState();
        // If a metadata callback has already run, its tracks sit ahead of these in pending; a mode
        // other than the three sort modes leaves that order as shown.
        pending.addAll(storeTracks);
        items = filterByQuery(query);
        sortTracks(sortMode);
        finalState.setItems(items);
        finalState.setLoading(false);
        finalState.setPosition(0);
        if (callback != null) {
            callback.onState(finalState);
        }
    }


    /**
     * The text becomes the title filter for this and every later publish, without rescanning.
     */
    @Override
    public void onMessage(String query) {
        this.query = query;
        refresh();
    }
}
