/*
 * Shows a list of Album objects in a RecyclerView, using item and empty layouts chosen by the
 * caller. When the list has no entries, a single placeholder row from the empty layout is shown
 * instead. Row taps, long presses and taps on the accessory area are forwarded with their adapter
 * position to an OnItemClickListener when one is set.
 */
package com.melvora.audioplayer.screens.playlists.adapter;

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
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.model.Album;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context context;
	private ArrayList<Album> items = new ArrayList<>();
	
	private int itemLayoutId = 0;
	private int emptyLayoutId = 0;
	

	private OnItemClickListener listener;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so the caller's changes appear once the
	 * adapter is notified.
	 */
	public ItemListAdapter(Context context, ArrayList<Album> itemList, int itemLayout, int emptyLayout) {
		
		this.context = context;
		
		this.itemLayoutId = itemLayout;
		this.emptyLayoutId = emptyLayout;
		
		this.items = itemList;
	}
	
	@Override
	public int getItemCount() {

		// A null list gives no rows and an empty list a single placeholder row; otherwise there is
		// one row per album. For example, 0 albums give 1 row and 3 albums give 3.
		if(items != null)
			return items.size() > 0 ? items.size() : 1;
		else
			return 0;
	}
	
	/**
	 * The type depends only on whether the list is empty, not on position, so with an empty list
	 * the one row is the placeholder.
	 */
	@Override
	public int getItemViewType(int position) {
		
		// 1001 = empty view, 1003 = item view
		if(items == null || items.size() == 0)
			return 1001;
		
		return 1003;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		
		// The placeholder row gets no click handlers. Each listener captures the position from
		// this bind, and that value is what gets reported to the listener.
		if(!(holder instanceof EmptyItemViewHolder)) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onItemLongClick(position);
					}
					// Returning true consumes the long press, so the regular click listener
					// does not also fire when the finger lifts.
					return true;
				}
			});
		}
		
		int type = getItemViewType(position);
		
		switch (type){
			
			// Only real rows reach this cast: type 1003 is returned only for a non-empty list, and
			// onCreateViewHolder builds an ItemViewHolder for it.
			case 1003:{
				
				final ItemViewHolder holderItem = (ItemViewHolder)holder;
				final Album item = items.get(position);

				holderItem.accessoryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAccessoryClick(v, position);
						}
					}
				});
				
				holderItem.bind(item);
				
			}break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		RecyclerView.ViewHolder holder = null;
		View listItem;
		
		// Returns null for any type other than the two that getItemViewType produces.
		switch (viewType) {
		case 1003:{
			
			listItem = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
			holder = new ItemViewHolder(listItem);
			
		}break;
		
		case 1001:{
			
			listItem = LayoutInflater.from(parent.getContext()).inflate(emptyLayoutId, parent, false);
			holder = new EmptyItemViewHolder(listItem);
			
		}break;
		}
		
		return holder;
	}
	
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		
		LinearLayout visualView;
		
		ImageView artworkView;
		ImageView watermarkView;
		
		RelativeLayout infoView;
		TextView titleView;
		TextView subTitleView;
		
		LinearLayout accessoryView;
		ImageView accessoryIcon;

		public ItemViewHolder(View itemView) {
			super(itemView);
			
			visualView = itemView.findViewById(R.id.visualView);
			artworkView = itemView.findViewById(R.id.artworkView);
			watermarkView = itemView.findViewById(R.id.ivWatermark);

			infoView = itemView.findViewById(R.id.infoView);
			titleView = itemView.findViewById(R.id.tvTitle);
			subTitleView = itemView.findViewById(R.id.tvSubTitle);
			
			accessoryView = itemView.findViewById(R.id.accessoryView);
			accessoryIcon = itemView.findViewById(R.id.iconAccsessory);
		}
		
		public void bind(Album item){
			titleView.setText(item.name);
			// Counts below two are singular: 0 and 1 read "0 song" and "1 song", while 2 reads "2
			// songs".
			subTitleView.setText(item.songCount < 2 ? item.songCount+" song" : item.songCount+" songs");
			
			String artworkUri = MusicUtils.getPlaylistArtworkUri(artworkView.getContext(), item);
			
			// Picasso loads the artwork asynchronously, scaled and cropped to 150 × 150 pixels,
			// and shows the default playlist artwork while it loads.
			Picasso.get()
			.load(artworkUri)
					.centerCrop()
					.resize(150, 150)
					.placeholder(R.drawable.artwork_playlist_default)
					.into(artworkView);
			
		}
		
	}
	
	/**
	 * Holds the placeholder row's views. The adapter binds nothing to them, so their content comes
	 * from the layout.
	 */
	class EmptyItemViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		TextView titleView;
		TextView tutorialView;
		
		public EmptyItemViewHolder(View itemView) {
			super(itemView);

			imageView = itemView.findViewById(R.id.ivTrackEmpty);
			titleView = itemView.findViewById(R.id.tvNoTrack);
			tutorialView = itemView.findViewById(R.id.tvTutorial);
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
		
		void onAccessoryClick(View v, int position);
		
		void onItemLongClick(int position);
	}
	

}
