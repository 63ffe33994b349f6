/*
 * Static actions for a single song or a list of songs: edit tags, add to a playlist, remove from a
 * playlist or favorites, share, delete from the device, open the artist screen and set a ringtone.
 * The edit and both delete actions show a dialog through the support fragment manager and do the
 * real work in the dialog's listener, mostly by calling MusicUtils. Those dialog methods cast the
 * context to FragmentActivity, so they need an activity context. From Android M on, setting a
 * ringtone first checks for system-settings write access and sends a local broadcast when it is
 * missing.
 */
package com.melvora.audioplayer.element.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.screens.dialog.DeleteSongDialog;
import com.melvora.audioplayer.screens.dialog.EditSongDialog;
import com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivity;
import com.melvora.audioplayer.screens.playlists.ui.AddToPlaylistActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrackActions {

    /**
     * Shows the tag editor for one song. On save, MusicUtils.updateTrackTags writes the new values
     * to the file and updates the Song object in memory.
     */
    public static void showEditDialog(final Context context, final Song song) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        EditSongDialog dialog = EditSongDialog.newInstance(song);
        dialog.setListener(new EditSongDialog.OnSongEditedListener() {
            @Override
            public void onSaved(String title, String artist) {
                // Both values need a character above a space after trimming, so a title of "  "
                // trims to length 0 and nothing is written.
                if(title == null || title.trim().length() <= 0) return;
                if(artist == null || artist.trim().length() <= 0) return;

                MusicUtils.updateTrackTags(context, song, title, artist);
            }
        });
        dialog.show(fm, "editDialog");
    }

    /**
     * AddToPlaylistActivity must read the list under the same "TRACK_LIST" key.
     */
    public static void addToPlaylist(final Context context, final ArrayList<Song> songs) {
        Intent intent = new Intent(context, AddToPlaylistActivity.class);
        intent.putParcelableArrayListExtra("TRACK_LIST", songs);
        context.startActivity(intent);
    }

    /**
     * After confirmation, removes each song from the given playlist or from favorites. No file or
     * media row is deleted here.
     */
    public static void confirmDeleteTracks(final Context context, final ArrayList<Song> songs, final Album playlist) {
        // 1 = confirmation text for songs
        String message = MusicUtils.getDeleteConfirmMessage(context, 1, songs.size());
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

        DeleteSongDialog dialog = DeleteSongDialog.newInstance(message);
        dialog.setListener(new DeleteSongDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                for(Song song : songs) {
                    // built-in smart playlists use ids below -1
                    if(playlist.id < -1L) {
                        FavoritesStore.getInstance(context).removeSong(song.id);
                    } else {
                        MusicUtils.removeFromPlaylist(context, song.id, playlist);
                    }
                }

                // The toast counts the songs passed in, not the rows actually removed.
                Toast.makeText(context, MusicUtils.getDeletedMessage(context, songs.size()),
                        Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show(fm, "deleteDialog");
    }

    public static void shareTrack(final Context context, final Song song) {
        MusicUtils.shareTrack(context, song);
    }

    /**
     * Unlike confirmDeleteTracks, confirming here removes the MediaStore rows and the files
     * themselves, through MusicUtils.deleteTracks.
     */
    public static void confirmDeleteFromDevice(final Context context, final ArrayList<Song> songs) {
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

        DeleteSongDialog dialog = DeleteSongDialog.newInstance("This would delete the song from your device completely. Are you sure you want to proceed?");
        dialog.setListener(new DeleteSongDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                MusicUtils.deleteTracks(context, songs);
                Toast.makeText(context, MusicUtils.getDeletedMessage(context, songs.size()), Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show(fm, "deleteDialog");
    }

    /**
     * Scans the full artist list on every call and takes the first exact, case-sensitive name
     * match. It returns false when no artist matches and no screen is opened.
     */
    public static boolean openArtistDetail(final Context context, final Song track) {
        Playlist artist = null;
        List<Playlist> artists = ArtistQueries.getAllArtists(context);
        for(Playlist model : artists) {
            if(model.name.equals(track.artist)) {
                artist = model;
                break;
            }
        }

        if(artist != null) {
            Intent intent = new Intent(context, ArtistDetailActivity.class);
            intent.putExtra("kArtists", artist);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void setAsRingtone(final Context context, final Song track){
        // Before M no runtime check is needed. From M on, without write access, the track is
        // broadcast under the "kREQUEST_PERMISSION_FOR_RINGTONE" action for a receiver registered
        // on it to handle, and no ringtone is set in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Toast.makeText(context, "Please enable WRITE permission for this action.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent("kREQUEST_PERMISSION_FOR_RINGTONE");
            intent.putExtra("trackmodel", track);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            writeRingtone(context, track);
        }
    }

    /**
     * Registers the file in MediaStore as a ringtone, notification and alarm entry but not as
     * music, then makes that row the default ringtone. The MIME type is always "audio/mp3",
     * whatever the file's format.
     */
    private static void writeRingtone(final Context context, final Song track) {
        File file = new File(track.getFilePath());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, track.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, track.artist);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Any existing row with the same DATA path is removed first, so the insert that follows
        // does not add a second row for the same file.
        context.getContentResolver().delete(
                uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        // insert returns null when the store refuses the row; the default ringtone is then left
        // as it is and the failure is reported.
        Uri newUri = context.getContentResolver().insert(uri, values);
        if (newUri == null) {
            Toast.makeText(context, "Set ringtone failed!", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Any Throwable from this call, including a SecurityException, is caught and shown as
            // a failure toast.
            RingtoneManager.setActualDefaultRingtoneUri(
                    context.getApplicationContext(),
                    RingtoneManager.TYPE_RINGTONE,
                    newUri
            );
            Toast.makeText(context, "Set ringtone successfully!", Toast.LENGTH_SHORT).show();
        }
        catch (Throwable th) {
            Toast.makeText(context, "Set ringtone failed!", Toast.LENGTH_SHORT).show();
            th.printStackTrace();
        }
    }
}
