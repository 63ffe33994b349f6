/*
 * Edits the title and artist of MP4 files with jaudiotagger. It reads the tag box straight from
 * the file, sets the two fields, and hands the tag to the MP4 writer inside an AudioFile that has
 * no audio header. The library's checked read, write and field failures are rethrown as
 * IOException.
 */
package com.melvora.audioplayer.data.store;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidBoxHeaderException;
import org.jaudiotagger.audio.exceptions.NullBoxIdException;
import org.jaudiotagger.audio.mp4.Mp4FileWriter;
import org.jaudiotagger.audio.mp4.Mp4TagReader;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the tags of MP4 files, video ones included, which the audio reader refuses: the tag is
 * read and written without the audio header.
 */
public class TagWriter {

    /**
     * Sets the title and artist in the file's MP4 tag, keeping its other fields. Any failure to
     * read or write the file, a file that is no MP4 included, is thrown as an IOException.
     */
    public void writeTitleAndArtist(String path, String title, String artist) throws IOException {
        File file = new File(path);
        try {
            Mp4Tag tag;
            // Opened read-only just for reading the tag, and closed in finally, even when the read
            // throws, before the writer opens the same file.
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                tag = new Mp4TagReader().read(raf);
            } finally {
                raf.close();
            }
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            new Mp4FileWriter().write(new AudioFile(file, null, tag));
        } catch (CannotReadException | CannotWriteException | FieldDataInvalidException
                | NullBoxIdException | InvalidBoxHeaderException e) {
            // The library error is kept as the cause. An IOException thrown by the read or the
            // write passes through without wrapping.
            throw new IOException(e);
        }
    }
}
