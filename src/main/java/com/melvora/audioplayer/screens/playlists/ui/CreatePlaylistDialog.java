package com.melvora.audioplayer.screens.playlists.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.model.Album;

/**
 * Creates a named playlist through PlaylistQueries and closes itself on success.
 */
public class CreatePlaylistDialog extends DialogFragment {
    private TextView okButton;
    private ImageView closeButton;
    private EditText nameInput;

    private static Context context;

    /**
     * The context lives in a static field shared by every instance. Each call overwrites it, as
     * does each dialog's onCreateView, and it is what playlist creation and the toast use.
     */
    public static CreatePlaylistDialog newInstance(Context context) {
        CreatePlaylistDialog.context = context;

        return new CreatePlaylistDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A transparent window background leaves only the layout's own shape visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_create_edit, container, false);
        // A dialog the system restores after the process was killed never went through
        // newInstance, so the field is set again from the activity it is shown in.
        context = getContext();

        closeButton = view.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = view.findViewById(R.id.tvOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();

                // Whitespace-only names show a toast and keep the dialog open. Any other name is
                // stored untrimmed, so " Rock " keeps its spaces.
                if (name.trim().length() > 0) {
                    if (nameInput != null && name.length() > 0) {
                        PlaylistQueries.createPlaylist(context, new Album(name));
                    }
                    dismiss();
                } else {
                    Toast toast = Toast.makeText(context, "Playlist name should not be blank!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            }
        });

        // Assigned after the click listeners are set. They read it only when clicked, by which
        // time it is set.
        nameInput = view.findViewById(R.id.etPlaylistName);

        return view;
    }


}
