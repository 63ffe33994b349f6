/*
 * Binds search results to RecyclerView rows, showing at most five, all inflated from one layout.
 * How a row looks depends on the SearchItem type. Type 5 rows fetch artist artwork from Last.fm
 * asynchronously, type 4 rows load album artwork, and other rows load the item's artwork string
 * through Picasso. Only type 3 rows, which hold local songs, get a duration, a popup menu on the
 * accessory icon and a click that plays the song and opens the now-playing screen. The view holder
 * remembers its current item so late Last.fm callbacks can tell whether the row was rebound.
 */
package com.melvora.audioplayer.screens.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.libs.lastfmapi.LastFmClient;
import com.melvora.audioplayer.libs.lastfmapi.callbacks.ArtistCallback;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoRequest;
import com.melvora.audioplayer.libs.lastfmapi.models.ArtistInfoResponse;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.search.model.SearchItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SearchItem> items = new ArrayList<>();
    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy, so replaceItems clears and refills that
     * same list.
     */
    public SearchResultsAdapter(Context context, ArrayList<SearchItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Refills the list and then redraws every row at once.
     */
    public void replaceItems(List<SearchItem> items2) {
        items.clear();
        items.addAll(items2);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the rows at five: with 12 results only the first 5 are shown, and with 3 results
        // all 3 are.
        return items.size() > 5 ? 5 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a SearchResultViewHolder.
        SearchResultViewHolder sectionViewHolder = (SearchResultViewHolder) holder;
        SearchItem item = items.get(position);
        // Stored before any async work starts, so the Last.fm callbacks below can compare it with
        // the item they were started for.
        sectionViewHolder.item = item;

        sectionViewHolder.title.setText(item.getTitle());
        sectionViewHolder.subtitle.setText(item.getSubtitle());

        // Type 5 rows hold a Playlist and get their artwork from a Last.fm lookup by name. Names
        // containing "unknown" skip the lookup and show the default artist artwork. A lookup or
        // picture started for the row's earlier item does not reach it.
        Picasso.get().cancelRequest(sectionViewHolder.artworkView);
        if (item.getType() == 5) {

            final Playlist playlist = (Playlist) item.getData();
            if (!playlist.name.contains("unknown")) {
                LastFmClient.getInstance(context).getArtistInfo(new ArtistInfoRequest(playlist.name), new ArtistCallback() {
                    @Override
                    public void onArtistInfo(ArtistInfoResponse artistInfo) {
                        // The holder was rebound to another item while the lookup ran, so this
                        // result belongs to an old bind and is dropped.
                        if (sectionViewHolder.item != item) {
                            return;
                        }
                        if (artistInfo != null && artistInfo.images != null) {
                            // Loads the image at index 2 of the returned list and keeps the
                            // default artist artwork as a placeholder while it downloads.
                            Picasso.get().load(artistInfo.images.get(2).url).placeholder(R.drawable.artwork_artist_default).into(sectionViewHolder.artworkView);
                        } else {
                            sectionViewHolder.artworkView.setImageResource(R.drawable.artwork_artist_default);
                        }
                    }

                    @Override
                    public void onArtistInfoFailed() {
                        if (sectionViewHolder.item != item) {
                            return;
                        }
                        sectionViewHolder.artworkView.setImageResource(R.drawable.artwork_artist_default);
                    }
                });
            } else {
                sectionViewHolder.artworkView.setImageResource(R.drawable.artwork_artist_default);
            }
            sectionViewHolder.showArrowAccessory();


        } else if (item.getType() == 4) {
            // Type 4 rows hold an Album; the string handed to Picasso comes from
            // MusicUtils.getPlaylistArtworkUri.
            final Album album = (Album) item.getData();
            String artworkUri = MusicUtils.getPlaylistArtworkUri(context, album);
            Picasso.get().load(artworkUri).placeholder(R.drawable.artwork_playlist_default).into(sectionViewHolder.artworkView);
            sectionViewHolder.showArrowAccessory();
        } else {
            // Every type other than 4 and 5 goes through getArtworkUrl, which for local songs
            // (type 3) is the song's URI. The track default image covers both loading and failure,
            // and the picture is cropped to fit the view.
            Picasso.get()
                .load(item.getArtworkUrl())
                .placeholder(R.drawable.artwork_track_default)
                .error(R.drawable.artwork_track_default)
                .centerCrop()
                .fit().into(sectionViewHolder.artworkView);

        }

        // Only type 3 rows show a duration and get click handlers, so a recycled row first drops
        // those of its last bind. Songs of kind 0 show the watermark, and other kinds hide it.
        sectionViewHolder.accessory.setOnClickListener(null);
        sectionViewHolder.itemView.setOnClickListener(null);
        if (item.getType() == 3) {
            final Song song = (Song) item.getData();

            if (song.kind == 0) {
                sectionViewHolder.watermark.setVisibility(View.VISIBLE);
            } else {
                sectionViewHolder.watermark.setVisibility(View.GONE);
            }
            sectionViewHolder.showDuration();
            // Song duration is in milliseconds and formatElapsedTime takes seconds, so 215000 ms
            // becomes 215 s and shows as 3 minutes 35 seconds.
            sectionViewHolder.duration.setText(
                DateUtils.formatElapsedTime(song.duration / 1000));

            sectionViewHolder.accessory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackPopupMenu.create(context, v).show(song);
                }
            });

            sectionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Plays a one-song queue from index 0, and shuffle is passed as true only when
                    // the controller's shuffle mode is 1.
                    ArrayList<Song> songs = new ArrayList<>();
                    songs.add(song);

                    boolean isShuffle = PlaybackController.getInstance().getShuffleMode() == 1;

                    PlaybackController.getInstance().play(songs, 0, isShuffle,
                            "Search Tracks");
                    // Opens the now-playing screen from the adapter's context after playback has
                    // started.
                    Intent nowPlayingIntent = new Intent(context,
                            NowPlayingActivity.class);
                    context.startActivity(nowPlayingIntent);
                    // Any exception from the ad call is swallowed, so a failure there cannot
                    // interrupt the playback and navigation done above.
                    try {
                        LMApplication.getInstance().getBillingManager().getAdsFacade()
                                .getAdsManager()
                                .getAdUnits().showUnit(7771);
                    } catch (Exception c) {
                    }


                }
            });


        } else if (item.getType() != 5) {
            sectionViewHolder.watermark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // All item types share one row layout, and viewType is not consulted.
        View itemView = inflater.inflate(R.layout.layout_section_item, parent, false);
        return new SearchResultViewHolder(itemView);
    }

    /**
     * Caches the row's views and the item the row currently shows.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        private ImageView artworkView, watermark, accessory;
        private TextView title, subtitle, duration;
        private SearchItem item;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            artworkView = itemView.findViewById(R.id.artworkView);
            watermark = itemView.findViewById(R.id.ivWatermark);
            subtitle = itemView.findViewById(R.id.tvSubTitle);
            title = itemView.findViewById(R.id.tvTitle);
            duration = itemView.findViewById(R.id.tvDuration);
            accessory = itemView.findViewById(R.id.iconAccsessory);

            // Duration and accessory start hidden, and showDuration or showArrowAccessory reveals
            // them during a bind.
            if (duration != null) duration.setVisibility(View.GONE);
            if (accessory != null) accessory.setVisibility(View.GONE);
        }

        public void showDuration() {
            accessory.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
        }

        /**
         * Turns the accessory icon into a forward arrow for type 4 and 5 rows.
         */
        public void showArrowAccessory() {
            accessory.setVisibility(View.VISIBLE);
            accessory.setImageResource(R.drawable.ic_arrow_forward);
        }
    }
}
