/*
 * Feeds a RecyclerView with artist cells, each a square artwork image sized for a two-column grid
 * plus the artist's name, or with a single placeholder row when the list is empty. The item count
 * and the view type both depend only on whether the list is empty. That lets onCreateViewHolder
 * and onBindViewHolder agree on the empty layout (type 2) or the artist layout (type 1). Each
 * recycled artist cell is reset and resized before its artwork is requested through MusicUtils.
 */
package com.melvora.audioplayer.screens.artists.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.util.ScreenUtils;

import java.util.ArrayList;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Playlist> artists = new ArrayList<Playlist>();
    private Context context;

    private int columnWidth = 0, columnHeight = 0;

    public ArtistAdapter(Context context, ArrayList<Playlist> artists) {
        this.context = context;
        this.artists = artists;
        // The cell side is computed once from the screen width minus three 16dp gaps, halved. For
        // example, a 1080px screen with 48px gaps gives (1080 - 144) / 2 = 468px square cells.
        this.columnHeight = this.columnWidth = (ScreenUtils.getScreenWidth(this.context) - context.getResources().getDimensionPixelSize(R.dimen.space_16dp) * 3) / 2;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, so the placeholder has a slot to bind into.
        return artists.size() > 0 ? artists.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position. With no artists the single row is type 2, and otherwise every
        // row is type 1.
        return artists.size() == 0 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 1) {
            EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
            viewHolder.ivEmpty.setImageResource(R.drawable.ic_artist_empty);
            viewHolder.tvNoArtist.setText(context.getString(R.string.no_artist));
            String tutorial = context.getString(R.string.tutorial_scan_artist);
            viewHolder.tvTutorial.setText(tutorial);
        } else {
            ArtistViewHolder viewHolder = (ArtistViewHolder) holder;

            Playlist artist = artists.get(position);

            // The layout params are rewritten on every bind, so the artwork always takes the
            // precomputed column size whatever the inflated layout says.
            ViewGroup.LayoutParams layoutParams = viewHolder.ivArtwork.getLayoutParams();
            layoutParams.width = columnWidth;
            layoutParams.height = columnHeight;

            // Clearing the image, and on API 23 and up the foreground, wipes what a recycled
            // holder showed for a previous artist before the new artwork is requested.
            viewHolder.ivArtwork.setImageResource(0);
            viewHolder.ivArtwork.setLayoutParams(layoutParams);
            viewHolder.tvName.setText(artist.name);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewHolder.ivArtwork.setForeground(null);
            }

            MusicUtils.loadArtistImage(context, artist, viewHolder.ivArtwork);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist_empty, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist_item, parent, false);
            return new ArtistViewHolder(view);
        }
    }

    public static class ArtistViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemRoot;

        private ImageView ivArtwork;

        private TextView tvName;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            itemRoot = itemView.findViewById(R.id.itemRoot);
            ivArtwork = itemView.findViewById(R.id.ivArtwork);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivEmpty;

        TextView tvNoArtist;

        TextView tvTutorial;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ivEmpty = itemView.findViewById(R.id.ivArtistEmpty);
            tvNoArtist = itemView.findViewById(R.id.tvNoArtist);
            tvTutorial = itemView.findViewById(R.id.tvTutorial);
        }
    }
}
