/*
 * A confirmation dialog fragment. newInstance puts the message text in the arguments, and
 * onCreateView shows it and wires three buttons. Only the Yes button reports back, through the
 * listener given to setListener, before dismissing; Close and No simply dismiss.
 */
package com.melvora.audioplayer.screens.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;

public class DeleteSongDialog extends DialogFragment {

    private TextView notifyText;
    private TextView noButton;
    private TextView yesButton;
    private ImageView closeButton;

    /**
     * The listener is held only in this field, not in the arguments, so it must be set on each
     * instance through setListener.
     */
    private OnConfirmListener listener;

    public DeleteSongDialog() {
    }

    public static DeleteSongDialog newInstance(String title) {
        DeleteSongDialog frag = new DeleteSongDialog();
        Bundle args = new Bundle();
        args.putString("kTrackText", title);
        frag.setArguments(args);
        return frag;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_delete_song, container, false);

        // Without the message argument, no view is returned and the dialog gets no content.
        String title = getArguments().getString("kTrackText");
        if (title == null) {
            return null;
        }

        notifyText = v.findViewById(R.id.tvNotify);
        notifyText.setText(title);

        closeButton = v.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        noButton = v.findViewById(R.id.tvNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        yesButton = v.findViewById(R.id.tvYes);
        // The listener runs before dismiss. With a null listener, Yes just closes the dialog.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        return v;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
