/*
 * Shows a dialog for renaming an existing playlist. It passes the entered text to a listener the
 * caller supplies and does not save anything itself. newInstance puts the playlist into the
 * arguments bundle, and onCreateView reads it back, fills in the name field and artwork, and wires
 * up the buttons. Each button reports to the listener, if one is set, and then dismisses the
 * dialog. After a short delay the name field is focused, tapped and fully selected, so typing
 * replaces the old name.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.squareup.picasso.Picasso;

public class EditPlaylistDialog extends DialogFragment {
    private TextView okButton;
    private ImageView closeButton;
    private EditText nameInput;

    private TextView titleView;
    private ImageView artworkView;

    /**
     * When OK is pressed it receives the field text as typed, untrimmed, which may be blank. When
     * the dialog is closed it receives an empty string.
     */
    public interface PlaylistNameListener {
        void onNameEntered(String name);
    }

    /**
     * Held only in this field and not in the arguments, so an instance whose setListener was never
     * called has no listener, and its buttons only dismiss.
     */
    private PlaylistNameListener listener;

    public static EditPlaylistDialog newInstance(Album playlist) {
        EditPlaylistDialog dialog = new EditPlaylistDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("kPlaylist", playlist);
        dialog.setArguments(bundle);

        return dialog;
    }

    public void setListener(PlaylistNameListener listener) {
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
        View view = inflater.inflate(R.layout.dialog_playlist_create_edit, container, false);

        Bundle bundle = getArguments();
        final Album playlist = bundle.getParcelable("kPlaylist");

        // If there is no playlist under that key, no view is returned and none of the setup below
        // runs.
        if (playlist == null) {
            return null;
        }

        titleView = view.findViewById(R.id.tvTitle);
        // The create dialog inflates this same layout, so the title is replaced here.
        titleView.setText(R.string.edit_playlist_title);

        closeButton = view.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNameEntered("");
                }
                dismiss();
            }
        });

        okButton = view.findViewById(R.id.tvOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();

                if (listener != null) {
                    listener.onNameEntered(name);
                }

                dismiss();
            }
        });

        nameInput = view.findViewById(R.id.etPlaylistName);
        nameInput.setText(playlist.name);

        // Focus the name field and simulate a tap so the soft keyboard opens with the text selected
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                // The down and up events at point (0, 0) act together as a tap on the field.
                // Because the runnable is posted, it runs only after this method has returned the
                // view.
                nameInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                nameInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                nameInput.selectAll();
            }
        }, 200);

        artworkView = view.findViewById(R.id.ivArtwork);
        String uri =  MusicUtils.getPlaylistArtworkUri(getContext(), playlist);
        Picasso.get().load(uri).placeholder(R.drawable.artwork_playlist_default).into(artworkView);

        return view;
    }
}
