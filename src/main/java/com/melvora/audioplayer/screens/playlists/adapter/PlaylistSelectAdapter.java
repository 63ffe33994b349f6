/*
 * Shows playlists with checkboxes so several can be picked at once, with a name filter and a
 * placeholder row when nothing is shown. Three lists work together: playlists holds the full set,
 * displayedPlaylists holds the rows now shown (the filter replaces it), and selectedPlaylists
 * holds the checked albums. The selection survives filtering because it holds album objects, not
 * positions. Row and checkbox taps update selectedPlaylists and report the displayed position to
 * the listener, and each bind restores the checkbox from that list as holders are recycled.
 */
package com.melvora.audioplayer.screens.playlists.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.model.Album;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	
	private OnPlaylistSelectListener listener;
	
	/**
	 * When true, the placeholder row hides its create-playlist tutorial text.
	 */
	boolean hideTutorial;
	
	private Context context;
	private ArrayList<Album> displayedPlaylists = new ArrayList<>();
	private ArrayList<Album> playlists = new ArrayList<>();
	private ArrayList<Album> selectedPlaylists = new ArrayList<>();

	/**
	 * Copies the given albums into the adapter's own lists, so later changes to the caller's list
	 * do not change the rows.
	 */
	public PlaylistSelectAdapter(Context context, ArrayList<Album> playlistList, OnPlaylistSelectListener listener, boolean hideTutorial) {
		
		this.context = context;

		displayedPlaylists.clear();
		displayedPlaylists.addAll(playlistList);

		this.playlists.clear();
		this.playlists.addAll(playlistList);

		this.listener = listener;
		
		this.hideTutorial = hideTutorial;
		
	}
	
	/**
	 * Selects only the rows now displayed and replaces any earlier selection. For example, with a
	 * filter showing 2 of 5 playlists, exactly those 2 end up selected.
	 */
	public void selectAll(){
		
		selectedPlaylists.clear();
		selectedPlaylists.addAll(displayedPlaylists);
		
		notifyDataSetChanged();
	}
	
	/**
	 * The rows shown now, filtered or not. Positions passed to the listener index this list.
	 */
	public ArrayList<Album> getDisplayedPlaylists() {
		return displayedPlaylists;
	}

	public void setPlaylists(ArrayList<Album> playlistArrayList) {
		// New lists rather than refilling the old ones, which a running filter may still be
		// reading on its own thread.
		displayedPlaylists = new ArrayList<>(playlistArrayList);
		this.playlists = new ArrayList<>(playlistArrayList);

		notifyDataSetChanged();
	}
	
	public void clearSelection() {
		selectedPlaylists.clear();
		
		notifyDataSetChanged();
	}

	/**
	 * Each call builds a new Filter. Android runs performFiltering on a worker thread and
	 * publishResults on the UI thread, so displayedPlaylists is swapped only in publishResults.
	 */
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				displayedPlaylists = (ArrayList<Album>) results.values; // has
																		// the
																		// filtered
																		// values
				notifyDataSetChanged(); // notifies the data with new filtered
										// values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); // Holds the
																// results of a
																// filtering
																// operation in
																// values
				ArrayList<Album> filteredPlaylists = new ArrayList<Album>();

				// Matching is a case-insensitive substring search on the name: the constraint
				// "mix" becomes "MIX" and matches "Summer Mix". A null or empty constraint returns
				// the full playlists list itself, which restores every row.
				if (constraint != null && constraint.length() > 0) {

					// compare in upper case
					String constraintUpper = constraint.toString().toUpperCase();
					for (int i = 0; i < playlists.size(); i++) {
						
						String data = playlists.get(i).name.toUpperCase();

						if ( data.contains(constraintUpper) ) {
							filteredPlaylists.add(playlists.get(i));
						}
					}
					results.count = filteredPlaylists.size();
					results.values = filteredPlaylists;
				} else {
					results.count = playlists.size();
					results.values = playlists;
				}
				return results;
			}
		};
		return filter;
	}
	
	@Override
	public int getItemCount() {
		
		// An empty displayed list still yields one row for the placeholder, whether no playlists
		// exist or the filter matched none.
		if(displayedPlaylists.size()>0)
			return displayedPlaylists.size();
		else
			return 1;
		
	}
	
	@Override
	public int getItemViewType(int position) {
		if(displayedPlaylists.size()==0)
			return 2;
		else
			return 1;
		
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		
		int type = getItemViewType(position);
		// Any type other than 1 is treated as the placeholder, matching the test in
		// onCreateViewHolder.
		if(type !=1){
			EmptyPlaylistViewHolder playlistHolder = (EmptyPlaylistViewHolder) holder;
			
			playlistHolder.imageView.setImageResource(R.drawable.ic_playlist_empty);
			playlistHolder.titleView.setText(context.getString(R.string.no_playlist));
			playlistHolder.tutorialView.setText(context.getString(R.string.tutorial_create_playlist));
			if(hideTutorial){
				playlistHolder.tutorialView.setVisibility(View.GONE);
			}else{
				playlistHolder.tutorialView.setVisibility(View.VISIBLE);
			}
		}else{
			
			final PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
			final Album playlist = displayedPlaylists.get(position);
			
			playlistHolder.titleView.setText(playlist.name);
			playlistHolder.subTitleView.setText(MusicUtils.getTrackCountString(context, playlist.songCount));

			String uri = MusicUtils.getPlaylistArtworkUri(context, playlist);

			Picasso.get().load(uri)
					.placeholder(R.drawable.artwork_playlist_default)
					.into(playlistHolder.artworkView);
			
			// Holders are reused across rows, so the checkbox is set from selectedPlaylists on
			// every bind rather than keeping the previous album's state.
			if(selectedPlaylists.contains(playlist)){
				playlistHolder.checkBox.setChecked(true);
			}else{
				playlistHolder.checkBox.setChecked(false);
			}
			
			// A tap on the row toggles the checkbox in code, then adds or removes the album and
			// tells the listener.
			playlistHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!playlistHolder.checkBox.isChecked()){
						playlistHolder.checkBox.setChecked(true);
						selectedPlaylists.add(playlist);
						if (listener != null) {
							listener.onPlaylistSelected(position);
						}
					}
					else{
						playlistHolder.checkBox.setChecked(false);
						selectedPlaylists.remove(playlist);
						if (listener != null) {
							listener.onPlaylistDeselected(position);
						}
					}
				}
			});
			
			// A CheckBox has already toggled itself when its click listener runs, so isChecked
			// here is the new state and decides between select and deselect.
			playlistHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(playlistHolder.checkBox.isChecked()){
						selectedPlaylists.add(playlist);
						if (listener != null) {
							listener.onPlaylistSelected(position);
						}
					}
					else{
						selectedPlaylists.remove(playlist);
						if (listener != null) {
							listener.onPlaylistDeselected(position);
						}
					}
				}
			});
		}
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		View listItem;

		if (viewType != 1) {
			listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_empty, parent, false);
			holder = new EmptyPlaylistViewHolder(listItem);
		} else {
			listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_to_playlist_item, parent, false);
			holder = new PlaylistViewHolder(listItem);
		}

		return holder;
	}
	
	static class PlaylistViewHolder extends RecyclerView.ViewHolder {
		CheckBox checkBox;
		ImageView artworkView;
		TextView titleView;
		TextView subTitleView;
		
		public PlaylistViewHolder(View itemView) {
			super(itemView);
			
			checkBox = itemView.findViewById(R.id.chbSelect);
			artworkView = itemView.findViewById(R.id.ivArtwork);
			titleView = itemView.findViewById(R.id.tvTitle);
			subTitleView = itemView.findViewById(R.id.tvSubTitle);
			
		}
		
	}
	
	static class EmptyPlaylistViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		TextView titleView;
		TextView tutorialView;
		
		public EmptyPlaylistViewHolder(View itemView) {
			super(itemView);

			imageView = itemView.findViewById(R.id.ivPlaylistEmpty);
			titleView = itemView.findViewById(R.id.tvNoPlaylist);
			tutorialView = itemView.findViewById(R.id.tvTutorial);
		}
	}
	
	public interface OnPlaylistSelectListener {
		void onPlaylistSelected(int position);

		void onPlaylistDeselected(int position);
	}

}
