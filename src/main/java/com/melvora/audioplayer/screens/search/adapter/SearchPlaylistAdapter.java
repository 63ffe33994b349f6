/*
 * Feeds a RecyclerView with online playlist search results, one row per OnlinePlaylist showing its
 * name, song count and artwork, or a single placeholder row when the list is empty. getItemCount
 * and getItemViewType read the same list, so they agree on the placeholder case.
 * onCreateViewHolder inflates the layout ids passed to the constructor, and onBindViewHolder fills
 * rows and routes clicks, long clicks and accessory taps to the listener. updatePlaylists replaces
 * the contents in place and redraws every row.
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
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's, so adapter and caller share
     * one list. updatePlaylists changes that list's contents, not the reference.
     */
    private ArrayList<OnlinePlaylist> playlists = new ArrayList<>();

    private int layoutId;
    private int emptyLayoutId;

    public SearchPlaylistAdapter(Context context, ArrayList<OnlinePlaylist> playlists, int layoutId, int emptyLayoutId) {
        this.context = context;

        this.layoutId = layoutId;
        this.emptyLayoutId = emptyLayoutId;

        this.playlists = playlists;
    }

    /**
     * Every callback checks this for null, so while it is null, taps on rows are ignored.
     */
    private SearchPlaylistAdapter.PlaylistListener listener = null;

    public void updatePlaylists(ArrayList<OnlinePlaylist> playlists){
        // The copy is made first because if the caller passes the adapter's own list, clearing
        // would also empty the argument and addAll would add nothing.
        ArrayList<OnlinePlaylist> temp = (ArrayList<OnlinePlaylist>) playlists.clone();
        this.playlists.clear();
        this.playlists.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, an empty list gives 1 placeholder row, and otherwise there is
        // one row per playlist: 0 playlists gives 1 row, 5 gives 5.
        if(this.playlists != null){
            if(this.playlists.size() > 0){
                return this.playlists.size();
            }
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1001: empty placeholder row, 1003: item row
        if(this.playlists == null || this.playlists.size() == 0){
            return 1001;
        }
        return 1003;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The placeholder row gets no click handlers; every other row reports the position it was
        // bound at. The long-click handler returns false, so the press is not consumed.
        if(!(viewHolder instanceof SearchPlaylistAdapter.PlaylistEmptyViewHolder)) {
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
        // The placeholder needs no data, so only item rows are filled.
        if(viewType == 1001) {
        }
        else if(viewType == 1003){
            SearchPlaylistAdapter.PlaylistViewHolder holder = (SearchPlaylistAdapter.PlaylistViewHolder) viewHolder;
            final OnlinePlaylist item = playlists.get(position);
            // The accessory area reports the tapped view as well as the position, keeping it apart
            // from a tap on the whole row.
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
        // Layouts come from the constructor's ids. A view type other than 1001 or 1003 gets null,
        // though getItemViewType produces only those two.
        if(viewType == 1001){
            View emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(this.emptyLayoutId, viewGroup, false);
            return new SearchPlaylistAdapter.PlaylistEmptyViewHolder(emptyView);
        }
        else if(viewType == 1003){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutId, viewGroup, false);
            return new SearchPlaylistAdapter.PlaylistViewHolder(view);
        }
        return null;
    }


    /**
     * Holds the empty-state icon and texts, looked up by id but not changed by this adapter.
     */
    class PlaylistEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView messageView;
        TextView tutorialView;
        public PlaylistEmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.ivTrackEmpty);
            messageView = itemView.findViewById(R.id.tvNoTrack);
            tutorialView = itemView.findViewById(R.id.tvTutorial);
        }
    }

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        LinearLayout visualView;
        ImageView artworkView;
        ImageView watermarkView;
        RelativeLayout infoView;
        TextView titleView;
        TextView subtitleView;
        LinearLayout accessoryView;
        ImageView accessoryIcon;
        public PlaylistViewHolder(@NonNull View itemView) {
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

        public void bind(OnlinePlaylist item){
            titleView.setText(item.getName());

            // The count reads as singular only below 2: 0 gives "0 song", 1 gives "1 song", and 2
            // gives "2 songs".
            if(item.trackCount < 2){
                subtitleView.setText(item.trackCount + " song");
            }else {
                subtitleView.setText(item.trackCount + " songs");
            }

            // Picasso shows the default playlist artwork until the image at artworkUrl has loaded.
            final Uri artworkUri = Uri.parse(item.artworkUrl);
            Picasso.get().load(artworkUri)
                    .placeholder(R.drawable.artwork_playlist_default)
                    .into(artworkView);

        }
    }

    /**
     * Callbacks receive positions in the adapter's list, and onItemAccessoryClick also gets the
     * tapped accessory view.
     */
    public interface PlaylistListener {
        void onItemLongClick(int position);
        void onItemClick(int position);
        void onItemAccessoryClick(View view, int position);
    }

}
