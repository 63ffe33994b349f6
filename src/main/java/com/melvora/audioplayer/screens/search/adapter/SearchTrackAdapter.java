/*
 * Feeds a RecyclerView with online track search results, filling each row with a track's title,
 * artist and artwork, with clicks and long clicks going to an AlbumListener. Row count and view
 * type both come from the same list, so an empty list yields one row of type 1001 and a null list
 * yields none. updateTracks swaps the contents in place and redraws every row. Both row layouts
 * are the ids given to the constructor.
 */
package com.melvora.audioplayer.screens.search.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Each row is an OnlineTrack held in tracks, and one placeholder row shows when the list is empty.
 */
public class SearchTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<OnlineTrack> tracks = new ArrayList<>();

    private int layoutId;
    private int emptyLayoutId;

    public SearchTrackAdapter(Context context, ArrayList<OnlineTrack> tracks, int layoutId, int emptyLayoutId) {
        this.context = context;

        this.layoutId = layoutId;
        this.emptyLayoutId = emptyLayoutId;

        // The adapter keeps the caller's list rather than a copy, so changes made to it by either
        // side affect the other.
        this.tracks = tracks;
    }

    /**
     * Every callback checks this for null, so while it is null, taps and long presses on rows do
     * nothing.
     */
    private SearchTrackAdapter.AlbumListener listener = null;

    public void updateTracks(ArrayList<OnlineTrack> tracks){
        // Copying before the clear keeps the update working when the caller passes this adapter's
        // own list back in; otherwise the argument would be emptied first.
        ArrayList<OnlineTrack> temp = (ArrayList<OnlineTrack>) tracks.clone();
        this.tracks.clear();
        this.tracks.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, null gives 0 rows, an empty list gives 1 placeholder row, and 3 tracks give
        // 3 rows.
        if(this.tracks != null){
            if(this.tracks.size() > 0){
                return this.tracks.size();
            }
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1001: empty placeholder row, 1003: item row
        if(this.tracks == null || this.tracks.size() == 0){
            return 1001;
        }
        return 1003;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Only non-placeholder rows get handlers, and each reports the position it was bound at.
        // The long-click handler returns false, so the press is not consumed.
        if(!(viewHolder instanceof SearchTrackAdapter.AlbumEmptyViewHolder)) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(position);
                    }
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener != null){
                        listener.onItemLongClick(position);
                    }
                    return false;
                }
            });
        }
        int viewType = getItemViewType(position);
        if(viewType == 1001) {
        }
        else if(viewType == 1003){
            // The row's accessory view gets no click listener here.
            SearchTrackAdapter.AlbumViewHolder holder = (SearchTrackAdapter.AlbumViewHolder) viewHolder;
            final OnlineTrack item = tracks.get(position);
            holder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType == 1001){
            View emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(this.emptyLayoutId, viewGroup, false);
            return new SearchTrackAdapter.AlbumEmptyViewHolder(emptyView);
        }
        else if(viewType == 1003){
            // Both layouts come from the constructor, and any type other than the two from
            // getItemViewType gets null.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutId, viewGroup, false);
            return new SearchTrackAdapter.AlbumViewHolder(view);
        }
        return null;
    }


    /**
     * This placeholder holder looks up the empty-state views by id but leaves them as inflated.
     */
    class AlbumEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView messageView;
        TextView tutorialView;
        public AlbumEmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivTrackEmpty);
            messageView = itemView.findViewById(R.id.tvNoTrack);
            tutorialView = itemView.findViewById(R.id.tvTutorial);
        }
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout visualView;
        ImageView artworkView;
        ImageView watermarkView;
        RelativeLayout infoView;
        TextView titleView;
        TextView subtitleView;
        LinearLayout accessoryView;
        ImageView accessoryIcon;
        /**
         * findViewById returns null for ids missing from the given layout. bind touches only
         * titleView, subtitleView and artworkView, so those three must exist.
         */
        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);

            visualView = itemView.findViewById(R.id.visualView);
            artworkView = itemView.findViewById(R.id.artworkView);
            watermarkView = itemView.findViewById(R.id.ivWatermark);
            infoView = itemView.findViewById(R.id.infoView);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubTitle);
            accessoryView = itemView.findViewById(R.id.accessoryView);
            accessoryIcon = itemView.findViewById(R.id.iconAccsessory);
        }

        public void bind(OnlineTrack item){
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getArtist());

            // The artwork URL is parsed as given and loaded by Picasso, with the default track
            // artwork shown until it arrives.
            final Uri artworkUri = Uri.parse(item.getArtworkUrl());
            Picasso.get().load(artworkUri)
                    .placeholder(R.drawable.artwork_track_default)
                    .into(artworkView);
        }
    }

    /**
     * Unlike the playlist and artist listeners, this one has no accessory callback.
     */
    public interface AlbumListener {
        void onItemLongClick(int position);
        void onItemClick(int position);
    }

}
