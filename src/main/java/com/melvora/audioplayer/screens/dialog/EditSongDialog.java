/*
 * A dialog fragment that lets the user edit a song's title and artist. newInstance parcels the
 * Song into the arguments. onCreateView fills the two fields either from the audio file's tags,
 * read with jaudiotagger, or from the Song's own fields, then focuses and selects the title after
 * a short delay. OK hands the typed texts to the listener and asks the media scanner to rescan the
 * file; the dialog itself writes nothing to the file.
 */
package com.melvora.audioplayer.screens.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Song;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class EditSongDialog extends DialogFragment {

    private ImageView closeButton;
    private TextView okButton;
    private EditText titleEdit;
    private EditText artistEdit;

    /**
     * This listener receives the edited texts. It is set through setListener and is not kept in
     * the arguments.
     */
    private OnSongEditedListener listener;

    public EditSongDialog() {
    }

    public static EditSongDialog newInstance(Song song) {
        final EditSongDialog frag = new EditSongDialog();
        final Bundle args = new Bundle();
        args.putParcelable("kTrack", song);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Asks the system media scanner to scan this one path; the completion callback only logs the
     * scanned path.
     */
    private void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(getContext(), new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("TAG", "Finished scanning " + path);
            }
        });
    }

    public void setListener(OnSongEditedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_edit_info_song, container, false);

        final Song song = getArguments().getParcelable("kTrack");
        // A missing Song in the arguments yields no view.
        if (song == null) {
            return null;
        }

        closeButton = v.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = v.findViewById(R.id.tvOK);
        // The fields are read when OK is tapped, so titleEdit and artistEdit, bound a few lines
        // below, are set by then. The listener runs first, then the rescan, then dismiss.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString();
                String artist = artistEdit.getText().toString();
                if(listener != null){
                    listener.onSaved(title,artist);
                }
                scanMediaFile(song.getFilePath());
                dismiss();
            }
        });

        titleEdit = v.findViewById(R.id.etSongName);
        artistEdit = v.findViewById(R.id.etSongArtist);

        // For kind 1 the texts come from the file's tags rather than from the Song's fields.
        if(song.kind == 1){
            try {
                File f = new File(song.getFilePath());
                AudioFile af = AudioFileIO.read(f);
                // Returns the file's tag, creating a default one when it has none, so getFirst
                // always has a tag to read.
                Tag tag = af.getTagOrCreateAndSetDefault();
                titleEdit.setText(tag.getFirst(FieldKey.TITLE));
                // After 200 ms on this thread's Handler, the title gets focus, a synthetic down
                // and up touch at (0,0), and a select-all, so typing replaces the whole title.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleEdit.requestFocus();
                        titleEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0,0, 0));
                        titleEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0,0, 0));
                        titleEdit.selectAll();
                    }
                },200);
                artistEdit.setText(tag.getFirst(FieldKey.ARTIST));
            }catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException e){
                e.printStackTrace();
            }
        }else{
            // Other kinds take the texts straight from the Song's title and artist fields, with
            // the same delayed focus and select-all.
            titleEdit.setText(song.title);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleEdit.requestFocus();
                    titleEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0,0, 0));
                    titleEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0,0, 0));
                    titleEdit.selectAll();
                }
            },200);
            artistEdit.setText(song.artist);
        }

        return v;
    }

    public interface OnSongEditedListener {
        void onSaved(String title, String artist);
    }
}
