/*
 * Shows rows for Playlist entries, each with its name, song count and a picture found by looking
 * the name up as an artist through LastFmClient, or one placeholder row when the list is empty.
 * getItemCount and getItemViewType agree on that placeholder case, and onCreateViewHolder inflates
 * the two layout ids given to the constructor. onBindViewHolder wires clicks, long clicks and
 * accessory taps to a TrackListener before TrackViewHolder.bind fills the row. Artwork arrives
 * asynchronously, so bind tags the image view with the name and each callback checks the tag
 * before touching the view.
 */
package com.melvora.audioplayer.screens.search.adapter;

import android.content.Context;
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
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.libs.lastfmapi.LastFmClient;
import com.melvora.audioplayer.libs.lastfmapi.callbacks.ArtistCallback;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoRequest;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Playlist> tracks = new ArrayList<>();

    private int trackLayoutId;
    private int emptyLayoutId;

    public TrackAdapter(Context context, ArrayList<Playlist> tracks, int trackLayoutId, int emptyLayoutId) {
        this.context = context;

        this.trackLayoutId = trackLayoutId;
        this.emptyLayoutId = emptyLayoutId;

        // The list is the caller's own, and this class has no update method, so the caller changes
        // the list and must notify the adapter itself.
        this.tracks = tracks;
    }

    /**
     * Every callback checks this for null, so while it is null, rows ignore clicks, long clicks
     * and accessory taps.
     */
    private TrackListener listener = null;

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, an empty list gives 1 placeholder row, and n entries give n
        // rows.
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
        // Placeholder rows get no handlers. Long clicks return false, so the press is not consumed
        // after the listener runs.
        if(!(viewHolder instanceof TrackEmptyViewHolder)) {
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
            TrackViewHolder holder = (TrackViewHolder) viewHolder;
            final Playlist item = tracks.get(position);
            // Accessory taps are reported separately from the row click, together with the tapped
            // accessory view, so the listener can tell the two apart.
            holder.accessoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemAccessoryClick(v, position);
                    }
                }
            });
            holder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Layouts come from the constructor's two ids; any other view type yields null, though
        // getItemViewType produces only 1001 and 1003.
        if(viewType == 1001){
            View emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(this.emptyLayoutId, viewGroup, false);
            return new TrackEmptyViewHolder(emptyView);
        }
        else if(viewType == 1003){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.trackLayoutId, viewGroup, false);
            return new TrackViewHolder(view);
        }
        return null;
    }


    class TrackEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView messageView;
        TextView tutorialView;
        public TrackEmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivTrackEmpty);
            messageView = itemView.findViewById(R.id.tvNoTrack);
            tutorialView = itemView.findViewById(R.id.tvTutorial);
        }
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        LinearLayout visualView;
        ImageView artworkView;
        ImageView watermarkView;
        RelativeLayout infoView;
        TextView titleView;
        TextView subtitleView;
        LinearLayout accessoryView;
        ImageView accessoryIcon;
        public TrackViewHolder(@NonNull View itemView) {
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

        public void bind(final Playlist item){
            titleView.setText(item.name);
            // The tag names the artist this row shows now; a lookup or picture started for an
            // earlier artist of a recycled row must not reach it.
            artworkView.setTag(item.name);
            // The tag guards only the lookup callbacks. A Picasso load already started for the
            // previous name would still finish into this view, so it is cancelled here.
            Picasso.get().cancelRequest(artworkView);

            // Counts below 2 read as singular: 0 gives "0 song", 1 gives "1 song", and 2 gives "2
            // songs".
            if(item.trackCount < 2){
                subtitleView.setText(item.trackCount + " song");
            }else {
                subtitleView.setText(item.trackCount + " songs");
            }
            // A name containing the lowercase text "unknown" skips the lookup and shows the
            // default artist picture at once. The check is case-sensitive, so "Unknown" still goes
            // to the lookup.
            if(item.name.contains("unknown")){
                artworkView.setImageResource(R.drawable.artwork_artist_default);
            } else {
                // The request carries only the name and reports back through exactly one of the
                // two callbacks below.
                LastFmClient.getInstance(artworkView.getContext()).getArtistInfo(new ArtistInfoRequest(item.name), new ArtistCallback() {
                    @Override
                    public void onResponse(ArtistInfoResponse response) {
                        if(!item.name.equals(artworkView.getTag())) {
                            return;
                        }
                        // The picture used is the third entry of images (index 2). A null response
                        // or null images shows the default picture instead.
                        if(response != null && response.images != null) {
                            Picasso.get().load(response.images.get(2).url)
                                    .placeholder(R.drawable.artwork_artist_default)
                                    .into(artworkView);
                        } else {
                            artworkView.setImageResource(R.drawable.artwork_artist_default);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(!item.name.equals(artworkView.getTag())) {
                            return;
                        }
                        // A failed lookup falls back to the default artist picture, but only if
                        // the row still shows the same name.
                        artworkView.setImageResource(R.drawable.artwork_artist_default);
                    }
                });
            }
        }
    }

    /**
     * Positions passed are indices into the adapter's list, and the accessory callback also gets
     * the tapped view.
     */
    public interface TrackListener {
        void onItemLongClick(int position);
        void onItemClick(int position);
        void onItemAccessoryClick(View view, int position);
    }
}
