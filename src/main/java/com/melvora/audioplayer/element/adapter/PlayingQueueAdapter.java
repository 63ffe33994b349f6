/*
 * Shows the playing queue as a checkable, filterable list and, when a RecyclerView is supplied,
 * lets rows be dragged to reorder them. allTracks is the caller's list, and displayedTracks is
 * either that same list or a filtered copy made by the title filter. Positions passed to the
 * selection methods and the click callbacks index displayedTracks, while onTrackMoved reports
 * positions in the full list. Selection is kept in selectedTracks by Song equality and survives
 * filtering. Drags start when the reorder icon is touched, pass through ItemTouchHelper and an
 * ItemTouchCallback that holds this adapter as its ItemMoveListener, and arrive here as onItemMove
 * calls.
 */
package com.melvora.audioplayer.element.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.touch.DragStateListener;
import com.melvora.audioplayer.element.touch.ItemMoveListener;
import com.melvora.audioplayer.element.touch.ItemTouchCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PlayingQueueAdapter extends RecyclerView.Adapter implements Filterable, ItemMoveListener {

    /**
     * data
     */
    private Context context;
    /**
     * True only when a RecyclerView was passed; it decides whether rows show the reorder icon.
     */
    private boolean reorderable;

    private ArrayList<Song> allTracks = new ArrayList<>();
    /**
     * Refers to the same object as allTracks until a non-empty filter publishes a new list;
     * onItemMove checks this identity, not the contents.
     */
    private ArrayList<Song> displayedTracks;
    /**
     * Looked up with contains before adding, so a track that is already present is never added
     * twice.
     */
    private ArrayList<Song> selectedTracks = new ArrayList<>();
    private QueueItemListener listener;

    /**
     * Null when no RecyclerView was given, in which case touching the reorder icon does nothing.
     */
    private ItemTouchHelper touchHelper;

    /**
     * constructor
     */
    public PlayingQueueAdapter(Context context, ArrayList<Song> tracks, RecyclerView recyclerView,
                               QueueItemListener listener) {
        this.context = context;
        // Both fields start out pointing at the caller's list itself rather than at a copy.
        this.displayedTracks = tracks;

        allTracks.clear();
        allTracks = tracks;

        this.listener = listener;

        reorderable = (recyclerView != null);

        // drag and drop
        setupDragAndDrop(recyclerView);

    }

    /**
     * drag and drop support
     *
     * @param reorderView
     */
    private void setupDragAndDrop(RecyclerView reorderView) {

        if (reorderView != null) {
            ItemTouchCallback callback = new ItemTouchCallback(this);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(reorderView);
        }

    }

    /**
     * get selected tracks
     *
     * @return selected tracks
     */
    public ArrayList<Song> getSelectedTracks() {
        // Returns the live list, not a copy, so changes made by the caller affect which rows show
        // as checked.
        return selectedTracks;
    }

    /**
     * select track click callback
     *
     * @param position
     */
    public void selectTrack(int position) {

        // position indexes displayedTracks, so under a filter it selects the filtered row; only
        // that row is redrawn.
        Song track = displayedTracks.get(position);
        if (track != null && !selectedTracks.contains(track)) {
            selectedTracks.add(track);
            notifyItemChanged(position);
        }

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Swaps inside displayedTracks. With no filter this is also allTracks and the caller's
        // list; under a filter the same two tracks swap in allTracks too. The listener gets
        // their positions in the full list.
        int from = fromPosition, to = toPosition;
        // Example: allTracks [A,B,C,D] filtered to [B,D]. Moving 0 to 1 finds B at 1 and D at 3,
        // so allTracks becomes [A,D,C,B], displayedTracks becomes [D,B], and the listener gets (1,
        // 3).
        if (displayedTracks != allTracks) {
            from = allTracks.indexOf(displayedTracks.get(fromPosition));
            to = allTracks.indexOf(displayedTracks.get(toPosition));
            Collections.swap(allTracks, from, to);
        }
        Collections.swap(displayedTracks, fromPosition, toPosition);
        // notifyItemMoved animates only the dragged row instead of rebinding the whole list.
        notifyItemMoved(fromPosition, toPosition);

        if (listener != null) {
            listener.onTrackMoved(from, to);
        }

    }

    /**
     * clear selection
     */
    public void clearSelection() {
        // A full refresh, because any visible row may have been checked.
        selectedTracks.clear();
        notifyDataSetChanged();
    }

    /**
     * deselect track
     *
     * @param position
     */
    public void deselectTrack(int position) {

        Song track = displayedTracks.get(position);
        if (track != null && selectedTracks.contains(track)) {
            selectedTracks.remove(track);
            notifyItemChanged(position);
        }

    }

    /**
     * select all items
     */
    public void selectAll() {
        selectedTracks.clear();
        // Selects only the rows currently shown, so under a filter the hidden tracks stay
        // unselected.
        selectedTracks.addAll(displayedTracks);
        notifyDataSetChanged();
    }

    /**
     * Swipe dismissal does nothing in this adapter.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // Runs on a background thread. A non-empty constraint keeps the tracks whose title
            // contains it, compared in upper case, so "love" matches "Lovesong". An empty or null
            // constraint returns allTracks itself, which restores the identity that onItemMove
            // relies on.
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();

                if (charSequence != null && charSequence.length() > 0) {

                    String constraint = charSequence.toString().toUpperCase();
                    ArrayList<Song> localTracks = new ArrayList<Song>();
                    // Builds a new list in allTracks order, so positions in it differ from
                    // positions in allTracks.
                    for (int i = 0; i < allTracks.size(); i++) {

                        if (allTracks.get(i).title.toUpperCase().contains(constraint)) {

                            localTracks.add(allTracks.get(i));
                        }
                    }

                    filterResults.count = localTracks.size();
                    filterResults.values = localTracks;

                } else {

                    filterResults.count = allTracks.size();
                    filterResults.values = allTracks;

                }

                return filterResults;
            }

            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and replaces the shown list wholesale, so every row is
                // rebound.
                displayedTracks = (ArrayList<Song>) filterResults.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public int getItemCount() {
        return displayedTracks.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final QueueViewHolder viewHolder = (QueueViewHolder) holder;
        final Song track = displayedTracks.get(position);

        viewHolder.titleText.setText(track.title);
        viewHolder.subTitleText.setText(track.artist);
        // Duration is divided by 1000 because formatElapsedTime takes seconds: 185000 becomes 185
        // and shows as 03:05.
        viewHolder.durationText.setText(DateUtils.formatElapsedTime(track.duration / 1000));

        // Artwork is decoded at 150 by 150 pixels and center-cropped, and the default track image
        // shows while it loads.
        Picasso.get().load(track.getUri())
                .resize(150, 150)
                .centerCrop()
                .placeholder(R.drawable.artwork_track_default)
                .into(viewHolder.artwork);

        // The check state is set in both branches because recycled holders keep the state of their
        // previous row.
        if (selectedTracks.contains(track)) {
            viewHolder.selectCheckBox.setChecked(true);
        } else {
            viewHolder.selectCheckBox.setChecked(false);
        }

        // check box
        viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // getLayoutPosition is read at click time, so the position reported reflects
                    // moves made after this row was bound.
                    listener.onAccessoryClick(v, viewHolder.getLayoutPosition());
                }

            }
        });

        // track listener
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onTrackClick(viewHolder.getLayoutPosition());
                }

            }
        });

        // drag and drop
        if (reorderable) {

            // Padding and icon visibility are set in both branches for the same recycling reason
            // as the check box.
            viewHolder.durationText.setPadding(0, 0, 0, 0);
            viewHolder.reorderIcon.setVisibility(View.VISIBLE);

            viewHolder.reorderIcon.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Dragging starts as soon as the icon is touched down, without waiting for a
                    // long press; returning false leaves the event unconsumed.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (touchHelper != null) {
                                // move action
                                touchHelper.startDrag(viewHolder);
                            }
                            break;

                        default:
                            break;
                    }

                    return false;
                }
            });

        } else {

            viewHolder.durationText.setPadding(0, 0,
                    context.getResources().getDimensionPixelOffset(R.dimen.space_16dp), 0);
            viewHolder.reorderIcon.setVisibility(View.GONE);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_edit_playing_queue_item, parent, false);
        return new QueueViewHolder(view);

    }


    /**
     * The DragStateListener hooks tint the row white at alpha 40 of 255 during a drag and make it
     * transparent again when the drag ends.
     */
    static public class QueueViewHolder extends RecyclerView.ViewHolder implements DragStateListener {

        CheckBox selectCheckBox;

        ImageView artwork;
        ImageView watermark;

        RelativeLayout reorderLayout;
        ImageView reorderIcon;

        TextView titleText;
        TextView subTitleText;
        TextView durationText;

        public QueueViewHolder(View itemView) {
            super(itemView);
            selectCheckBox = itemView.findViewById(R.id.chbSelect);
            artwork = itemView.findViewById(R.id.ivArtwork);
            watermark = itemView.findViewById(R.id.ivWatermark);

            reorderLayout = itemView.findViewById(R.id.rlReorder);
            reorderIcon = itemView.findViewById(R.id.ivReorder);

            titleText = itemView.findViewById(R.id.tvTitle);
            subTitleText = itemView.findViewById(R.id.tvSubTitle);
            durationText = itemView.findViewById(R.id.tvDuration);

        }

        @Override
        public void onDragStarted() {
            itemView.setBackgroundColor(Color.argb(40, 255, 255, 255));
        }

        @Override
        public void onDragFinished() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * onTrackClick and onAccessoryClick receive positions in the shown list, while onTrackMoved
     * receives positions in the full list.
     */
    public interface QueueItemListener {

        void onTrackClick(int position);


        void onTrackMoved(int fromPosition, int toPosition);

        void onAccessoryClick(View v, int position);

    }

}
