/*
 * Shows a checkable list of songs in a RecyclerView, with a single placeholder row when the shown
 * list is empty. Three lists carry the state: tracks is what the rows display, allTracks is what
 * the filter searches, and selectedTracks holds the songs the user has checked. Each song row's
 * checkbox and body toggle the song's membership in selectedTracks, then report the row's position
 * to the SelectionListener. getFilter narrows tracks to title matches from allTracks. setTracks
 * replaces both lists, and selectAll copies the shown rows into the selection.
 */
package com.melvora.audioplayer.screens.tracks.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrackEditAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    /**
     * Rows are bound from this list. It starts as a copy of the constructor argument and is later
     * swapped for filter results or a list passed to setTracks.
     */
    private ArrayList<Song> tracks = new ArrayList<>();
    /**
     * Source for filtering. After setTracks it is the same object as tracks.
     */
    private ArrayList<Song> allTracks = new ArrayList<>();
    /**
     * Membership is tested with contains and remove, so songs are matched by Song.equals.
     */
    private ArrayList<Song> selectedTracks = new ArrayList<>();
    /**
     * May be null; every callback site checks before calling.
     */
    private SelectionListener selectionListener;

    public TrackEditAdapter(Context context, ArrayList<Song> tracks, SelectionListener listener) {
        this.context = context;
        // Copies the caller's songs into the adapter's own lists, so later adds or removes on the
        // caller's list do not change the rows.
        this.tracks.clear();
        this.tracks.addAll(tracks);
        this.allTracks.clear();
        this.allTracks.addAll(tracks);
        this.selectionListener = listener;
    }

    public ArrayList<Song> getSelectedTracks() {
        // Returns the live list, so callers see later selection changes.
        return selectedTracks;
    }

    /**
     * The list on screen, which may be a filtered subset; callback positions index into it.
     */
    public ArrayList<Song> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Song> tracks) {
        // Keeps the given list object itself and points allTracks at it too, so an empty query
        // afterwards shows this list. Neither the selection nor any current filter text is applied
        // again here.
        this.tracks = tracks;
        this.allTracks = this.tracks;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedTracks.clear();
        this.notifyDataSetChanged();
    }

    public void selectAll() {
        // Selects only the shown rows, so with a filter showing 3 of 10 songs only those 3 are
        // selected.
        selectedTracks.clear();
        selectedTracks.addAll(tracks);
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A null or empty query returns allTracks itself rather than a copy.
                if (charSequence != null && charSequence.length() > 0) {
                    // Both sides are upper-cased, so the match ignores case. For example, "love"
                    // matches "Lovesong".
                    final String key = charSequence.toString().toUpperCase();
                    final ArrayList<Song> list = new ArrayList<>();
                    for (int i = 0; i < allTracks.size(); i++) {
                        if (allTracks.get(i).title.toUpperCase().contains(key)) {
                            list.add(allTracks.get(i));
                        }
                    }
                    results.count = list.size();
                    results.values = list;
                } else {
                    results.count = allTracks.size();
                    results.values = allTracks;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores an ArrayList<Song> in
                // values.
                tracks = (ArrayList<Song>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, so the placeholder row gets bound. For example, 0
        // tracks gives 1 item of type 2.
        return tracks.size() > 0 ? tracks.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        //return the empty view type when there are no tracks
        if (tracks.size() == 0)
            return 2;
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Type 1 rows are songs; the only other type is the empty placeholder.
        if (getItemViewType(position) == 1) {
            final TrackViewHolder vh = (TrackViewHolder) holder;
            final Song song = tracks.get(position);
            vh.titleView.setText(song.title);
            vh.subtitleView.setText(song.artist);
            // duration is in milliseconds and formatElapsedTime takes seconds. Integer division
            // drops the remainder, so 215900 becomes 215 and shows as 03:35.
            vh.durationView.setText(DateUtils.formatElapsedTime(song.duration / 1000));
            //load bitmap
            Picasso.get().load(song.getUri()).resize(150, 150).centerCrop().placeholder(R.drawable.artwork_track_default).into(vh.artwork);
            //add watermark if needed
            if (song.kind == 0) {
                // Kind 0 shows the watermark and any other kind hides it. Both branches are needed
                // because a recycled holder keeps the last row's visibility.
                vh.watermark.setVisibility(View.VISIBLE);
            } else {
                vh.watermark.setVisibility(View.GONE);
            }
            //the current selection status
            if (selectedTracks.contains(song)) {
                // Set on every bind so a recycled checkbox does not keep another song's state.
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }
            // Listeners are replaced on each bind and capture this song and its bind-time position
            // in tracks.
            vh.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs, the checkbox has already toggled, so isChecked
                    // reads the new state.
                    if (vh.checkBox.isChecked()) {
                        selectedTracks.add(song);
                        if (selectionListener != null) selectionListener.onTrackSelected(position);
                    }
                    else {
                        selectedTracks.remove(song);
                        if (selectionListener != null) selectionListener.onTrackDeselected(position);
                    }
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row body flips the checkbox by hand and then does the same
                    // bookkeeping as a direct checkbox tap.
                    if (!vh.checkBox.isChecked()) {
                        vh.checkBox.setChecked(true);
                        selectedTracks.add(song);
                        if (selectionListener != null) selectionListener.onTrackSelected(position);
                    } else {
                        vh.checkBox.setChecked(false);
                        selectedTracks.remove(song);
                        if (selectionListener != null) selectionListener.onTrackDeselected(position);
                    }
                }
            });
        } else {
            EmptyViewHolder vh = (EmptyViewHolder) holder;
            vh.emptyImage.setImageResource(R.drawable.ic_track_empty);
            vh.emptyTitle.setText(context.getString(R.string.no_track));
            vh.emptySubtitle.setText(context.getString(R.string.tutorial_scan_track));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = null;
        // Any view type other than 1 gets the empty layout.
        if (viewType != 1) {
            itemView = layoutInflater.inflate(R.layout.layout_track_empty, parent, false);
            viewHolder = new EmptyViewHolder(itemView);
        } else {
            itemView = layoutInflater.inflate(R.layout.layout_edit_track_item, parent, false);
            viewHolder = new TrackViewHolder(itemView);
        }
        return viewHolder;
    }

    /**
     * Looks up the row's child views once per holder so binds reuse them.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        ImageView artwork;
        ImageView watermark;
        TextView titleView;
        TextView subtitleView;
        TextView durationView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.chbSelect);
            artwork = itemView.findViewById(R.id.ivArtwork);
            watermark = itemView.findViewById(R.id.ivWatermark);
            titleView = itemView.findViewById(R.id.tvTitle);
            subtitleView = itemView.findViewById(R.id.tvSubTitle);
            durationView = itemView.findViewById(R.id.tvDuration);
        }
    }

    /**
     * Holds the placeholder row's image and two texts, filled in at bind time.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ImageView emptyImage;
        TextView emptyTitle;
        TextView emptySubtitle;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyImage = itemView.findViewById(R.id.ivTrackEmpty);
            emptyTitle = itemView.findViewById(R.id.tvNoTrack);
            emptySubtitle = itemView.findViewById(R.id.tvTutorial);
        }
    }

    /**
     * Called after the adapter has already updated its own selection.
     */
    public interface SelectionListener {
        void onTrackSelected(int position);
        void onTrackDeselected(int position);
    }
}
