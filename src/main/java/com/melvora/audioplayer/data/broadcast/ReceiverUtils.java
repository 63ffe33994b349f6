/*
 * Defines the app's local change actions and helpers that register, unregister and send through
 * LocalBroadcastManager. The nested notifiers each build one intent for a kind of change and share
 * the CHANGED_OBJECTS and COUNT extra keys, so a receiver must check which extras an intent
 * carries. Scanner walks the external storage for supported media files, asks the system scanner
 * to scan them, and then sends ReScan.
 */
package com.melvora.audioplayer.data.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.screens.folder.loader.FolderLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The in-app change broadcasts. Senders and receivers both go through LocalBroadcastManager, so
 * extras are handed over as objects and never leave the process.
 */
public class ReceiverUtils {

    /**
     * IntentFilter matches action strings exactly, so senders and receivers must both use these
     * constants.
     */
    public static final String ACTION_TRACK_CHANGED = "Intent.database.action.TrackChanged";
    public static final String ACTION_PLAYLIST_CHANGED = "Intent.database.action.PlaylistChanged";
    public static final String ACTION_PLAYLIST_DETAIL_CHANGED = "Intent.database.action.PlaylistDetailChanged";
    public static final String ACTION_RESCAN = "Intent.database.action.ReScan";
    public static final String ACTION_RECENT_STORE_CHANGED = "Intent.database.action.RecentStoreChanged";

    /**
     * Builds one filter holding every given action, so a single receiver hears all of them. With
     * no actions, the receiver hears nothing.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Removes the receiver from every action it was registered for. Pass the same instance that
     * was given to registerReceiver.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Delivery is asynchronous on the main thread. Only receivers registered through
     * registerReceiver above get the intent.
     */
    public static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static class TrackNotifier {
        /**
         * The changed song travels under "CHANGED_OBJECTS".
         */
        public static void sendTrackUpdated(Context context, Song song, int count) {
            Intent intent = new Intent(ACTION_TRACK_CHANGED);
            intent.putExtra("CHANGED_OBJECTS", song);
            intent.putExtra("COUNT", count);
            send(context, intent);
        }

        /**
         * Carries only COUNT, so a TrackChanged receiver must allow CHANGED_OBJECTS to be absent.
         */
        public static void sendTrackRemoved(Context context, int count) {
            send(context, new Intent(ACTION_TRACK_CHANGED).putExtra("COUNT", count));
        }
    }

    public static class PlaylistNotifier {
        /**
         * The playlists go as a parcelable list under the same CHANGED_OBJECTS key that the track
         * broadcast uses for a single song.
         */
        public static void sendPlaylistsAdded(Context context, ArrayList<Album> playlists) {
            send(context, new Intent(ACTION_PLAYLIST_CHANGED).putParcelableArrayListExtra("CHANGED_OBJECTS", playlists));
        }

        public static void sendPlaylistRemoved(Context context, int count) {
            send(context, new Intent(ACTION_PLAYLIST_CHANGED).putExtra("COUNT", count));
        }

        /**
         * Sends exactly the same intent as sendPlaylistRemoved, so a receiver cannot tell an
         * update from a removal.
         */
        public static void sendPlaylistUpdated(Context context, int count) {
            send(context, new Intent(ACTION_PLAYLIST_CHANGED).putExtra("COUNT", count));
        }
    }

    public static class PlaylistDetailNotifier {
        /**
         * The songs and the playlist they belong to travel together. Receivers read the playlist
         * under kPlaylist.
         */
        public static void sendPlaylistDetailChanged(Context context, ArrayList<Song> songs, Album playlist) {
            Intent intent = new Intent(ACTION_PLAYLIST_DETAIL_CHANGED);
            intent.putParcelableArrayListExtra("CHANGED_OBJECTS", songs);
            intent.putExtra("kPlaylist", playlist);
            send(context, intent);
        }

        public static void sendPlaylistDetailRemoved(Context context, ArrayList<Song> songs, Album playlist) {
            // A removal sends the same action and extras as a change, so receivers see no
            // difference.
            sendPlaylistDetailChanged(context, songs, playlist);
        }
    }

    public static class ChangeNotifier {
        /**
         * Uses the playlist detail action but carries only COUNT, with no songs and no kPlaylist.
         */
        public static void notifyChange(Context context, int count) {
            send(context, new Intent(ACTION_PLAYLIST_DETAIL_CHANGED).putExtra("COUNT", count));
        }
    }

    public static class RescanNotifier {
        public static void sendRescan(Context context) {
            send(context, new Intent(ACTION_RESCAN));
        }
    }

    public static class Scanner {
        /**
         * Asks the system media scanner to scan the storage, then tells the lists to reload.
         */
        public static void requestRescan(Context context) {
            // The whole external storage tree is walked on the calling thread before any scan is
            // requested.
            ArrayList<String> paths = new ArrayList<>();
            collectMedia(Environment.getExternalStorageDirectory(), paths);
            // scanFile returns at once and scans in the background. With no callback, nothing here
            // learns when the scan ends.
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
            // Sent right after the request, not after the scan, so a reload triggered by ReScan
            // can run before the scan finishes.
            RescanNotifier.sendRescan(context);
        }

        /** Adds the paths of the files under dir whose extension the folder songs support. */
        private static void collectMedia(File dir, ArrayList<String> paths) {
            // listFiles returns null for an unreadable path or a non-directory, which quietly ends
            // this branch.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursion follows every subdirectory, so the depth of the call stack matches
                    // the depth of folder nesting.
                    collectMedia(file, paths);
                } else {
                    for (String extension : FolderLoader.SUPPORTED_EXTENSIONS) {
                        // endsWith is case-sensitive, so a name matches only in the exact case
                        // listed. The break adds each file once even when several extensions
                        // match.
                        if (file.getName().endsWith(extension)) {
                            paths.add(file.getPath());
                            break;
                        }
                    }
                }
            }
        }
    }
}
