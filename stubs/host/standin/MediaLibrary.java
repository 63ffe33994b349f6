package standin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp4.Mp4TagReader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for a device's music library and media scanner on a Robolectric host: it registers
 * {@link MediaStoreProvider}, puts files into external storage's Music folder, and records each
 * audio or video file in the media store (tags read with jaudiotagger), in MediaPlayer's and
 * MediaMetadataRetriever's shadows. Files under a folder holding ".nomedia" are recorded as plain
 * files (media_type 0), as a device's scanner does.
 */
public final class MediaLibrary {

    private static final List<String> AUDIO = Arrays.asList("mp3", "flac", "wav", "aac", "ogg", "m4a");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv");
    /** jaudiotagger logs every file it reads at INFO; held here so the level sticks. */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.WARNING);
    }

    private MediaLibrary() {
    }

    /** Registers the media store stand-in on authority "media". */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** External storage's Music folder, where the library's files lie. */
    public static File musicDir() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /**
     * Registers the stand-in and fills the Music folder with a copy of source (subfolders kept)
     * or, when source is null, with {@link #writeDefaultTracks}; each file is then added. Returns
     * the files in the Music folder.
     */
    public static List<File> setUp(File source) throws IOException {
        register();
        File music = musicDir();
        List<File> files = source == null ? writeDefaultTracks(music) : copyTree(source, music);
        for (File file : files) {
            addFile(file);
        }
        return files;
    }

    /**
     * Scans one file: an audio or video row (plain file row under ".nomedia"), and its duration
     * and tags for MediaPlayer and MediaMetadataRetriever. A file already in the store keeps its
     * row, which takes the new tags, as a device's scanner does. Returns the row's URI, or null
     * for a file of another kind.
     */
    public static Uri addFile(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        boolean audio = AUDIO.contains(ext);
        // Only these six audio and two video extensions are scanned, matched case-insensitively. A
        // device's scanner also records other kinds, such as 3gp or webm.
        if (!audio && !VIDEO.contains(ext)) {
            return null;
        }
        String path = file.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        int duration = 0;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            duration = (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audioFile.getTag();
            if (tag != null) {
                putTag(values, path, tag, FieldKey.TITLE, MediaMetadataRetriever.METADATA_KEY_TITLE);
                putTag(values, path, tag, FieldKey.ARTIST, MediaMetadataRetriever.METADATA_KEY_ARTIST);
                putTag(values, path, tag, FieldKey.ALBUM, MediaMetadataRetriever.METADATA_KEY_ALBUM);
                // Only the track part before "/" is kept. A device's scanner stores the disc
                // number in the thousands of TRACK (1xxx for disc 1), so multi-disc albums differ
                // here.
                String track = tag.getFirst(FieldKey.TRACK).split("/")[0].trim();
                if (audio && track.matches("\\d+")) {
                    values.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(track));
                }
            }
        } catch (Exception e) {
            // Unreadable or untagged (e.g. mkv): the row keeps the file name as its title. A
            // video MP4, which the audio reader refuses, still gives the tags of its MP4 tag.
            if (ext.equals("mp4")) {
                putMp4Tags(values, path);
            }
        }
        // A file jaudiotagger cannot read, such as an mkv or a video mp4, is recorded with
        // duration 0 in the store, in MediaMetadataRetriever and in MediaPlayer. A device's
        // scanner would record the real length.
        values.put(MediaStore.MediaColumns.DURATION, duration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(duration));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(duration, 0));

        Uri collection;
        if (hiddenFromMedia(file)) {
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            collection = MediaStore.Files.getContentUri("external");
        } else if (audio) {
            // IS_MUSIC is set to 1 for every audio file, whatever folder it lies in.
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor row = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (row.moveToFirst()) {
                resolver.update(collection, values, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                return ContentUris.withAppendedId(collection, row.getLong(0));
            }
        }
        return resolver.insert(collection, values);
    }

    /**
     * Writes three short silent MP3 files tagged by jaudiotagger into dir: "Morning Light" (3 s)
     * and "Evening Tide" (6 s) by "Ada Lane" on "First Light", "Night Train" (9 s) by "Ben Ortiz"
     * on "Rails". Returns them in that order.
     */
    public static List<File> writeDefaultTracks(File dir) throws IOException {
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        files.add(writeTrack(dir, "Morning Light", "Ada Lane", "First Light", 1, 3));
        files.add(writeTrack(dir, "Evening Tide", "Ada Lane", "First Light", 2, 6));
        files.add(writeTrack(dir, "Night Train", "Ben Ortiz", "Rails", 1, 9));
        return files;
    }

    private static void putTag(ContentValues values, String path, Tag tag, FieldKey key, int retrieverKey) {
        String value = tag.getFirst(key);
        if (value != null && !value.isEmpty()) {
            values.put(key.name().toLowerCase(), value);
            ShadowMediaMetadataRetriever.addMetadata(path, retrieverKey, value);
        }
    }

    private static void putMp4Tags(ContentValues values, String path) {
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            Tag tag = new Mp4TagReader().read(raf);
            putTag(values, path, tag, FieldKey.TITLE, MediaMetadataRetriever.METADATA_KEY_TITLE);
            putTag(values, path, tag, FieldKey.ARTIST, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (Exception e) {
            // No MP4 tag to read: the row keeps the file name as its title.
        }
    }

    /** True when the file's folder, or one above it inside external storage, holds ".nomedia". */
    private static boolean hiddenFromMedia(File file) {
        File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
        for (File dir = file.getAbsoluteFile().getParentFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, ".nomedia").exists()) {
                return true;
            }
            if (dir.equals(root)) {
                break;
            }
        }
        return false;
    }

    private static List<File> copyTree(File source, File target) throws IOException {
        List<File> files = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(source.toPath())) {
            for (Path path : paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                File copy = target.toPath().resolve(source.toPath().relativize(path).toString()).toFile();
                copy.getParentFile().mkdirs();
                Files.copy(path, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                files.add(copy);
            }
        }
        return files;
    }

    /**
     * A silent MP3 (MPEG-1 Layer III, 32 kbps, 48 kHz mono: 96-byte frames of 24 ms whose zeroed
     * side info and main data decode as silence), then title/artist/album/track tags written by
     * jaudiotagger. MP3 rather than WAV: jaudiotagger 2.2.5 loses WAV tag edits after a few saves.
     */
    public static File writeTrack(File dir, String title, String artist, String album, int track,
                                  int seconds) throws IOException {
        byte[] frames = new byte[seconds * 1000 / 24 * 96];
        for (int i = 0; i < frames.length; i += 96) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x14;
            frames[i + 3] = (byte) 0xC4;
        }
        File file = new File(dir, title + ".mp3");
        Files.write(file.toPath(), frames);
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            tag.setField(FieldKey.TRACK, String.valueOf(track));
            audioFile.commit();
        } catch (Exception e) {
            throw new IOException("Cannot tag " + file, e);
        }
        return file;
    }
}
