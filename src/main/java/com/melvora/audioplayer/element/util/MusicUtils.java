package com.melvora.audioplayer.element.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.store.FavoritesStore;
import com.melvora.audioplayer.data.store.HistoryStore;
import com.melvora.audioplayer.data.store.TagWriter;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.library.PlaylistMemberQueries;
import com.melvora.audioplayer.library.RecentSongQueries;
import com.melvora.audioplayer.library.SmartPlaylistLoader;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.libs.lastfmapi.LastFmClient;
import com.melvora.audioplayer.libs.lastfmapi.callbacks.ArtistCallback;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoRequest;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoResponse;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

@SuppressWarnings("ALL")
public class MusicUtils {

    /**
     * Counts the members of playlist id that are music and have a non-empty title. A null cursor
     * or zero rows gives 0.
     */
    public static final int getPlaylistTrackCount(final Context context, final long id) {
        int count = 0;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        where.append(" AND ");
        where.append(MediaStore.Audio.Media.TITLE);
        where.append(" != ''");
        // Only _ID is projected because only the row count is used.
        Cursor c = context.getContentResolver().query(uri, new String[] {
                MediaStore.Audio.Playlists.Members._ID
        }, where.toString(), null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getCount();
            }
            c.close();
        }
        return count;
    }

    /**
     * Deletes every member row whose AUDIO_ID equals trackId, so a track added twice loses both
     * entries, and returns the number of rows removed. The notification is sent with an empty list
     * even when zero rows were removed.
     */
    public static int removeFromPlaylist(final Context context, final long trackId, final Album playlist) {
        int numLinesDeleted = 0;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlist.id);
        numLinesDeleted = context.getContentResolver().delete(uri,
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ", new String[] {
                Long.toString(trackId)
                });

        ReceiverUtils.PlaylistDetailNotifier.sendPlaylistDetailRemoved(context, new ArrayList<>(), playlist);
        return numLinesDeleted;
    }

    /**
     * Updates the playlist's name by id and sends the update count. Any exception is printed and
     * gives 0 with no notification.
     */
    public static int renamePlaylist(final Context context, final Album playlist, final String name) {
        int numLinesUpdated = 0;

        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, name);

            numLinesUpdated = context.getContentResolver().update(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.Audio.Playlists._ID + "=" + playlist.id,
                    null);

            ReceiverUtils.PlaylistNotifier.sendPlaylistUpdated(context, numLinesUpdated);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return numLinesUpdated;
    }

    /**
     * Returns 1 once the tags are written, 0 on failure. The Song object and the update
     * notification change only after a successful write, because both come after it.
     */
    public static int updateTrackTags(final Context context, final Song track, String title, String artist) {
        // kind 1 = audio file, otherwise the tags are written by TagWriter
        if(track.kind == 1) {
            try {
                AudioFile audioFile = AudioFileIO.read(new File(track.getFilePath()));
                // A file without a tag gets a new default one, so untagged files can still be
                // edited.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();

                tag.setField(FieldKey.TITLE, title);
                tag.setField(FieldKey.ARTIST, artist);
                // commit writes to the file; if it throws, the in-memory song keeps its old title
                // and artist.
                audioFile.commit();

                track.setTitleAndArtist(title, artist);
                ReceiverUtils.TrackNotifier.sendTrackUpdated(context, track, 1);
                return 1;
            } catch (CannotReadException | IOException | CannotWriteException
                    | TagException | ReadOnlyFileException | InvalidAudioFrameException e) {
                e.printStackTrace();
            }
            return 0;
        } else {
            try {
                // Any kind other than 1 is written by TagWriter, and only an IOException is caught
                // on this path.
                TagWriter mp4Tag = new TagWriter();
                mp4Tag.writeTitleAndArtist(track.getFilePath(), title, artist);

                track.setTitleAndArtist(title, artist);
                ReceiverUtils.TrackNotifier.sendTrackUpdated(context, track, 1);
                return 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 0;
        }

    }

    /**
     * For example, 0 gives no_track, 1 gives number_song with 1, and 5 gives number_songs with 5.
     * Negative counts also take the plural form.
     */
    public static final String getTrackCountString(Context context, int trackCount) {
        if(trackCount == 0) {
            return context.getString(R.string.no_track);
        } else if(trackCount == 1) {
            return context.getString(R.string.number_song, trackCount);
        }

        return context.getString(R.string.number_songs, trackCount);
    }

    // type: 0 = playlists, 1 = songs
    public static final String getDeleteConfirmMessage(Context context, int type, int numTracks) {
        // Stays empty when numTracks is 0 or below, or when type is neither 0 nor 1, so the dialog
        // can get an empty message.
        String message = "";

        switch (type) {
            case 1:
                if(numTracks == 1) {
                    message = context.getString(R.string.confirm_delete, context.getString(R.string.this_song));
                } else if(numTracks > 1) {
                    message = context.getString(R.string.confirm_delete, context.getString(R.string.these_songs));
                }
                break;
            case 0:
                if(numTracks == 1) {
                    message = context.getString(R.string.confirm_delete, context.getString(R.string.this_playlist));
                } else if(numTracks > 1) {
                    message = context.getString(R.string.confirm_delete, context.getString(R.string.these_playlists));
                }
                break;
        }

        return message;
    }

    /**
     * Returns the first song's artwork uri, or the app name for a null or empty list. The elements
     * must be Song, or the cast throws.
     */
    public static String getFirstTrackArtwork(final Context context, final ArrayList tracks) {
        // A null list and an empty list both return the app name instead of a uri.
        if(tracks == null) return context.getString(R.string.app_name);
        if(tracks.size() == 0) return context.getString(R.string.app_name);

        return ((Song) tracks.get(0)).getUri();
    }

    /**
     * Returns the uri of the playlist's first song. Id -1 reads recent songs, -2 and -3 load smart
     * playlists in RecentSongs and TopTracks mode, and any other id reads the playlist's members.
     * An empty result falls through to the app name string.
     */
    public static String getPlaylistArtworkUri(final Context context, final Album model) {
        if(context != null) {
            switch ((int)model.id) {
                case -1:
                    List<Song> recentSongs = RecentSongQueries.getRecentSongs(context);
                    if(recentSongs.size() > 0) {
                        return recentSongs.get(0).getUri();
                    }
                    break;

                case -2:
                {
                    SmartPlaylistLoader loader = new SmartPlaylistLoader(context, SmartPlaylistLoader.Mode.RecentSongs);
                    List<Song> songs = SongLoader.readSongs(loader.loadPlaylist(), loader.loadPlaylist());
                    if(songs.size() > 0) {
                        return songs.get(0).getUri();
                    }
                    break;
                }

                case -3:
                {
                    SmartPlaylistLoader loader = new SmartPlaylistLoader(context, SmartPlaylistLoader.Mode.TopTracks);
                    List<Song> songs = SongLoader.readSongs(loader.loadPlaylist(), loader.loadPlaylist());
                    if(songs.size() > 0) {
                        return songs.get(0).getUri();
                    }
                    break;
                }

                default:
                    List<Song> songs = PlaylistMemberQueries.getPlaylistSongs(context, model.id);
                    if(songs.size() > 0) {
                        return songs.get(0).getUri();
                    }
                    break;
            }
        }

        return context.getString(R.string.app_name);
    }

    /**
     * Names containing "unknown" (case-sensitive) skip the network and load with the default
     * artist drawable as the placeholder. Other names request artist info from LastFmClient, and
     * the callback loads either the image from the response or the same placeholder.
     */
    public static void loadArtistImage(final Context context, Playlist model, final ImageView imageView) {
        try {
            if(model.name.contains("unknown")) {
                Picasso.get().load("artwork")
                        .placeholder(R.drawable.artwork_artist_default)
                        .into(imageView);
            } else {
                LastFmClient lastFmClient = LastFmClient.getInstance(context);
                ArtistInfoRequest request = new ArtistInfoRequest(model.name);
                lastFmClient.getArtistInfo(request, new ArtistCallback() {
                    @Override
                    public void onFailure() {
                        Picasso.get().load("artwork")
                                .placeholder(R.drawable.artwork_artist_default)
                                .into(imageView);
                    }

                    @Override
                    public void onResponse(ArtistInfoResponse response) {
                        if(response != null && response.images != null) {
                            // images.get(2) takes the third entry, so the list must hold at least
                            // three items.
                            Picasso.get().load(response.images.get(2).url)
                                    .placeholder(R.drawable.artwork_artist_default)
                                    .into(imageView);

                            // View.setForeground exists from API 23, so the overlay colour is only
                            // drawn on M and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(
                                        LMApplication.getApplicationInstance().getApplicationContext(),
                                        R.color.colorOverlay
                                ));
                                imageView.setForeground(cd);
                            }
                        } else {
                            Picasso.get().load("artwork")
                                    .placeholder(R.drawable.artwork_artist_default)
                                    .into(imageView);
                        }

                    }
                });
            }
        } catch (Exception e) {
            Picasso.get().load("artwork")
                    .placeholder(R.drawable.artwork_artist_default)
                    .into(imageView);
        }
    }

    // region Share Tracks

    public static void shareTrack(Context context, Song track) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(track.kind == 0 ? "video/*" : "audio/*");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Listen to music with us - " + track.title);
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Awesome music player.");
            // The read grant lets the receiving app open the content uri; setFlags replaces any
            // flags set earlier.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File file = new File(track.getFilePath());
            Uri fileUri = FileProvider.getUriForFile(
                    context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file);

            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            Intent chooser = Intent.createChooser(intent, "Share");
            // NEW_TASK allows the chooser to start from a context that is not an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Delete tracks

    // type: 1 = audio ids, 0 = video ids
    private static void deleteMediaByIds(Context context, ArrayList<Long> list, int type) {
        ContentResolver resolver = context.getContentResolver();

        StringBuilder where = new StringBuilder();
        if(type == 1) {
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID
            };

            where.append(MediaStore.Audio.Media._ID + " IN (");
            // Joins the ids with commas, for example [4, 9, 12] gives "IN (4,9,12)". They are
            // longs, so they are appended directly, without selection arguments.
            for (int i = 0; i < list.size(); i++) {
                where.append(list.get(i));
                if (i < list.size() - 1) {
                    where.append(",");
                }
            }
            where.append(")");

            // The rows are queried before the delete so their DATA paths are still in the cursor
            // for removing the files afterwards.
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    where.toString(), null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long trackId = cursor.getLong(0);

                    // History and favorites entries are cleared for each audio row found, so
                    // neither list keeps ids whose rows are gone.
                    HistoryStore.getInstance(context).removeSong(trackId);
                    FavoritesStore.getInstance(context).removeSong(trackId);

                    cursor.moveToNext();
                }

                // Deletes the rows with the same IN clause. The cursor was filled by the earlier
                // query, so it still holds the paths.
                resolver.delete(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        where.toString(), null);

                // remove file from device
                cursor.moveToFirst();
                // Rewinds to walk the same rows a second time. A file that cannot be deleted is
                // logged, and a SecurityException is swallowed.
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(1);
                    File f = new File(name);
                    try { // File.delete can throw a security exception
                        if (!f.delete()) {
                            Log.e("MusicUtils", "Failed to delete file " + name);
                        }
                        // The cursor advances in both the normal and the exception path, so one
                        // bad file cannot make the loop repeat the same row forever.
                        cursor.moveToNext();
                    } catch (SecurityException ex) {
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } else if(type == 0) {
            // Same steps for video ids, except that no history or favorites entries are touched.
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.ALBUM
            };

            where.append(MediaStore.Audio.Media._ID + " IN (");
            for (int i = 0; i < list.size(); i++) {
                where.append(list.get(i));
                if (i < list.size() - 1) {
                    where.append(",");
                }
            }
            where.append(")");

            Cursor cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    where.toString(), null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    cursor.moveToNext();
                }

                resolver.delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        where.toString(), null);

                // remove file from device
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(1);
                    File f = new File(name);

                    try{ // File.delete can throw a security exception
                        if (!f.delete()) {
                            Log.e("MusicUtils", "Failed to delete file " + name);
                        }

                        cursor.moveToNext();
                    } catch (SecurityException ex) {
                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } else {
            // An unknown type returns before notifyChange, so no change is announced.
            return;
        }

        // Runs after either branch, even when the query returned a null cursor.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
    }

    /**
     * Moves a member of the playlist from one position to another through MediaStore and returns
     * MediaStore's result.
     */
    public static boolean moveTrackInPlaylist(Context context, long playlistId, int from, int to) {
        return MediaStore.Audio.Playlists.Members.moveItem(
                context.getContentResolver(),
                playlistId, from, to);
    }

    public static final String getDeletedMessage(Context context, int count) {
        // A count of 1 takes the singular string; any other count, including 0, takes the plural
        // one.
        if(count == 1) {
            return context.getString(R.string.song_was_delete, count);
        }
        return context.getString(R.string.songs_was_delete, count);
    }

    /**
     * Does nothing for null or empty input. Kind 1 ids go to the audio list. Kind 0 ids go to the
     * video list, and if an audio row exists whose DATA is "lmvideo:" plus the file path, that
     * row's id joins the audio list so it is removed too. Other kinds are skipped.
     */
    public static void deleteTracks(Context context, ArrayList<Song> tracks) {
        if(tracks == null || tracks.size() == 0) return;
        ArrayList<Long> audioList = new ArrayList<>();
        ArrayList<Long> videoList = new ArrayList<>();

        for (Song track : tracks) {
            if (track.kind == 1) {
                audioList.add(track.id);
            } else if (track.kind == 0) {
                Song scanInfo = TrackLookup.findTrackByPath(context, "lmvideo:" + track.getFilePath());
                if (scanInfo != null) {
                    audioList.add(scanInfo.id);
                }
                videoList.add(track.id);
            }
        }

        // Audio rows are deleted before video rows, and each step runs only if it has ids.
        if(audioList.size() > 0) {
            deleteMediaByIds(context, audioList, 1);
        }
        if(videoList.size() > 0) {
            deleteMediaByIds(context, videoList, 0);
        }

        // The count is the size of the input, including skipped kinds and rows that were not
        // found.
        ReceiverUtils.TrackNotifier.sendTrackRemoved(context, tracks.size());
    }

    // endregion
}
