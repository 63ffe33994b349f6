/*
 * Shows a list of MediaFolder entries in a RecyclerView and forwards row taps to a listener.
 * getItemViewType picks one of two row kinds from whether the list is empty, onCreateViewHolder
 * inflates the matching layout given to the constructor, and onBindViewHolder wires clicks and
 * fills folder rows. An empty list yields a single placeholder row, while a null list yields no
 * rows at all.
 */
package com.melvora.audioplayer.screens.folder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.MediaFolder;
import com.melvora.audioplayer.screens.playlists.adapter.ItemListAdapter;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Distinct view-type ids; getItemViewType returns one and onCreateViewHolder matches on it to
     * choose the layout.
     */
    private static final int EMPTY_TYPE = 1001;
    private static final int ITEM_TYPE = 1003;

    /**
     * Holds the placeholder row's views; nothing in this adapter sets them, so they show whatever
     * the empty layout defines.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyIcon;
        TextView emptyTitle;
        TextView tutorialText;


        public EmptyViewHolder(View view) {
            super(view);
            emptyIcon =  view.findViewById(R.id.ivTrackEmpty);
            emptyTitle =  view.findViewById(R.id.tvNoTrack);
            tutorialText =  view.findViewById(R.id.tvTutorial);
        }

    }

    /**
     * The constructor replaces this with the caller's list reference, so counts and rows read
     * whatever that list holds at the time of each call.
     */
    private ArrayList<MediaFolder> items = new ArrayList<>();
    private Context context;
    private int layoutResId;
    /**
     * Every call on it is null-checked, so taps do nothing while no listener is set.
     */
    private ItemListAdapter.OnItemClickListener listener;
    private int emptyLayoutResId;


    /**
     * layoutResId is inflated for folder rows and emptyLayoutResId for the placeholder row.
     */
    public FolderAdapter(Context context,
                              ArrayList<MediaFolder> items,
                              int layoutResId,
                              int emptyLayoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.emptyLayoutResId = emptyLayoutResId;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, unlike an empty list, which shows one placeholder row.
        if (items == null) {
            return 0;
        }
        // One row is kept for the empty placeholder
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on emptiness, so all rows share one type: with three folders,
        // positions 0 to 2 are ITEM_TYPE; with none, position 0 is EMPTY_TYPE.
        if (items == null || items.size() == 0) {
            return EMPTY_TYPE;
        }
        return ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(emptyLayoutResId, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new TrackViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Listeners are set again on each bind, replacing those left on a recycled holder, and
        // each one reports the position captured at bind time.
        if (!(holder instanceof EmptyViewHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        final int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE) {
            TrackViewHolder folderViewHolder = (TrackViewHolder) holder;
            MediaFolder mediaFolder = items.get(position);
            // The accessory area has its own click, which reports the tapped view along with the
            // position.
            folderViewHolder.accessoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAccessoryClick(view, position);
                    }
                }
            });
            folderViewHolder.bind(mediaFolder);
        }
    }


    /**
     * Holds one folder row's views; only the title and subtitle are filled by bind.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        LinearLayout visualView;
        ImageView artworkView;
        ImageView watermarkView;
        RelativeLayout infoView;
        TextView titleView;
        TextView subtitleView;
        LinearLayout accessoryView;
        ImageView accessoryIcon;


        public TrackViewHolder(View view) {
            super(view);
            visualView = view.findViewById(R.id.visualView);
            artworkView =  view.findViewById(R.id.artworkView);
            watermarkView = view.findViewById(R.id.ivWatermark);
            infoView =  view.findViewById(R.id.infoView);
            titleView =  view.findViewById(R.id.tvTitle);
            subtitleView =  view.findViewById(R.id.tvSubTitle);
            accessoryView =  view.findViewById(R.id.accessoryView);
            accessoryIcon =  view.findViewById(R.id.iconAccsessory);
        }

        /**
         * The folder name becomes the title and its path the subtitle; the other views keep their
         * layout content.
         */
        public void bind(MediaFolder folder) {
            titleView.setText(folder.getName());
            subtitleView.setText(folder.getPath());

        }
    }
}
