/*
 * Dialog fragment that shows a recommendation with a close icon and an OK label. newInstance keeps
 * the context and track id in static fields, so every instance uses the values from the latest
 * newInstance call. onCreateView wires both buttons: close just dismisses, while OK shares with
 * those static values and then dismisses. onActivityCreated runs after the dialog exists and
 * clears its window background.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.content.Context;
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
import com.melvora.audioplayer.util.TrackShare;

/**
 * Dialog whose OK button calls TrackShare.shareTrack with the track id given to newInstance.
 */
public class AppRecommendationDialog extends DialogFragment {

    private ImageView closeButton;
    private TextView okButton;
    private static Context context;
    private static String trackId;
    /**
     * Nothing goes into the fragment's arguments; the two values live only in the statics, which
     * the OK handler reads when it is clicked.
     */
    public static AppRecommendationDialog newInstance(Context context, String trackId) {
        AppRecommendationDialog dialog = new AppRecommendationDialog();
        AppRecommendationDialog.context = context;
        AppRecommendationDialog.trackId = trackId;

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the dialog window's default background with a transparent drawable, so only the
        // inflated layout's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_app_recommendation, container, false);

        closeButton = root.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRecommendationDialog.this.dismiss();
            }
        });
        okButton = root.findViewById(R.id.tvOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from shareTrack is swallowed before dismiss runs, so a failed
                // share leaves the dialog open and gives no message.
                try {
                    TrackShare.shareTrack(trackId, context, true);
                    AppRecommendationDialog.this.dismiss();
                } catch (Exception ignored) {}
            }
        });
        return root;

    }
}
