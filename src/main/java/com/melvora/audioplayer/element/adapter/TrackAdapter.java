/*
 * Lists tracks using layouts supplied by the caller and shows a single empty-state row when the
 * list is empty. getItemCount and getItemViewType together decide which rows exist: a non-empty
 * list yields one 1002 track row per song, an empty list yields one 1001 row, and a null list
 * yields no rows. onCreateViewHolder inflates the layout that matches each type. onBindViewHolder
 * wires the clicks and binds track data, and it reports rows to the TrackActionListener set
 * through setItemListener.
 */
package com.melvora.audioplayer.element.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * data
     */
    private Context context;
    /**
     * Ends up holding the caller's list itself, because the constructor replaces the empty list
     * created here.
     */
    private ArrayList<Song> tracks = new ArrayList<>();
    private TrackActionListener listener;

    private int trackLayoutId;
    private int emptyLayoutId;
    private int placeholderLayoutId;

    /**
     * constructor
     */
    public TrackAdapter(Context context, ArrayList<Song> tracks, int trackLayoutId, int emptyLayoutId) {
        this.context = context;
        this.trackLayoutId = trackLayoutId;
        this.emptyLayoutId = emptyLayoutId;
        this.tracks = tracks;
    }

    /**
     * Click handlers read this field when they fire, so a listener set after binding still
     * receives clicks from rows that were already bound.
     */
    public void setItemListener(TrackActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // A null list gives 0 rows, an empty list gives 1 row for the empty state, and five songs
        // give 5 rows.
        if (tracks != null) {

            if (tracks.size() > 0) {
                return tracks.size();
            }

            // 1 case empty
            return 1;

        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends only on whether the list has songs, not on position, so every row of a
        // non-empty list is a track row.
        if (tracks != null && tracks.size() != 0) {

            return 1002;

        }

        return 1001;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Empty-state rows get no click or long-click listeners.
        if (!(holder instanceof EmptyViewHolder)) {

            // click on each cell
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // Reports the position captured at bind time, not the holder's current
                        // position.
                        listener.onTrackClick(position);
                    }

                }
            });

            // long hold on each cell
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (listener != null) {
                        listener.onTrackLongClick(position);
                    }

                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });

        }

        switch (getItemViewType(position)) {

            case 1002: {
                TrackViewHolder trackViewHolder = (TrackViewHolder) holder;

                // Type 1002 means the list is non-empty, so position is below its size.
                final Song track = tracks.get(position);

                trackViewHolder.accessoryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAccessoryClick(v, position);
                        }
                    }
                });

                trackViewHolder.bind(track);
                break;
            }

            case 1003: {
                break;
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder holder;

        // Maps each view type to its layout and holder; any type other than 1001, 1002 or 1003
        // returns null.
        switch (viewType) {

            case 1001: {
                view = LayoutInflater.from(parent.getContext()).inflate(emptyLayoutId, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            }

            case 1002: {
                view = LayoutInflater.from(parent.getContext()).inflate(trackLayoutId, parent, false);
                holder = new TrackViewHolder(view);
                break;
            }

            case 1003: {
                view = LayoutInflater.from(parent.getContext()).inflate(placeholderLayoutId, parent, false);
                holder = new PlaceholderViewHolder(view);
                break;
            }

            default: {
                return null;
            }

        }

        return holder;
    }


    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        ImageView accessoryIcon;

        ImageView artwork;
        ImageView watermark;

        TextView titleText;
        TextView subTitleText;
        TextView durationText;

        public TrackViewHolder(View itemView) {
            super(itemView);

            artwork = itemView.findViewById(R.id.ivArtwork);
            watermark = itemView.findViewById(R.id.ivWatermark);
            titleText = itemView.findViewById(R.id.tvTitle);
            subTitleText = itemView.findViewById(R.id.tvSubTitle);
            durationText = itemView.findViewById(R.id.tvDuration);
            accessoryIcon = itemView.findViewById(R.id.ivAccessory);

        }

        public void bind(Song track) {

            titleText.setText(track.title);
            subTitleText.setText(track.artist);
            // Milliseconds are converted to seconds for formatElapsedTime: 62000 becomes 62 and
            // shows as 01:02.
            durationText.setText(DateUtils.formatElapsedTime(track.duration / 1000));

            Picasso.get().load(track.getUri())
                    .resize(150, 150)
                    .centerCrop()
                    .placeholder(R.drawable.artwork_track_default)
                    .into(artwork);

            // The watermark is shown only for kind 0 and hidden otherwise, so a recycled holder
            // does not keep the previous row's state.
            if (track.kind == 0) {
                watermark.setVisibility(View.VISIBLE);
            } else {
                watermark.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Finds the empty-state image and texts in the inflated empty layout; binding leaves them as
     * they were inflated.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ImageView emptyImage;
        TextView noTrackText;
        TextView tutorialText;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            emptyImage = itemView.findViewById(R.id.ivTrackEmpty);
            noTrackText = itemView.findViewById(R.id.tvNoTrack);
            tutorialText = itemView.findViewById(R.id.tvTutorial);
        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Positions are the adapter positions captured when the row was bound.
     */
    public interface TrackActionListener {

        void onTrackClick(int position);

        void onAccessoryClick(View view, int position);

        void onTrackLongClick(int position);

    }

}
