/*
 * Shows one search result section as a title, a vertical snapping list and a see-all control
 * inside a RelativeLayout. bindSection fills the title and adapter. Taps on rows and on see-all
 * dispatch by SearchItem type to the matching detail or full-list screen, passing the tapped
 * item's data or SearchFragment.lastQuery. The code treats type 0 as an OnlineTrack, 1 as an
 * OnlinePlaylist, 4 as an Album and 5 as a Playlist; type 3 only matters for see-all. The owner
 * must set the public fragmentManager before a type 0 row is tapped, since the recommendation
 * dialog is shown with it.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivity;
import com.melvora.audioplayer.screens.playlists.ui.PlaylistDetailActivity;
import com.melvora.audioplayer.screens.search.adapter.SearchResultsAdapter;
import com.melvora.audioplayer.screens.search.model.SearchItem;
import com.melvora.audioplayer.screens.search.model.SearchSection;

import java.util.ArrayList;

public class SectionView extends RelativeLayout {

    private RecyclerView recyclerView;
    private TextView titleView;
    private SearchResultsAdapter adapter;
    private RelativeLayout seeAllLayout;
    private Context context;
    private View root;
    private SearchSection section;
    /**
     * The list handed to the adapter at construction; both click handlers read items from it by
     * position.
     */
    private ArrayList<SearchItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    public FragmentManager fragmentManager;

    public SectionView(Context context) {
        super(context);
        this.context = context;
        // Each constructor sets context and inflater before init, which inflates with them.
        inflater = LayoutInflater.from(this.context);
        init();
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        init();
    }

    public SectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        init();
    }

    private void init() {
        // Attaching to this view makes the section layout its children, so root is this view
        // itself.
        root = inflater.inflate(R.layout.layout_section, this, true);
        adapter = new SearchResultsAdapter(getContext(), items);
        recyclerView = root.findViewById(R.id.rvSection);
        seeAllLayout = root.findViewById(R.id.rlSeeAll);
        titleView = root.findViewById(R.id.tvTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An out-of-range position or a data object of the wrong class throws here and is
                // swallowed, so the tap does nothing.
                try {
                    SearchItem item = items.get(position);
                    // The type checks are separate ifs, but an item has one type, so at most one
                    // branch runs; any type other than 0, 1, 4 or 5 opens nothing on tap.
                    if (item.getType() == 0) {
                        try {
                            AppRecommendationDialog.newInstance(context,
                                    ((OnlineTrack) item.getData()).getId()).show(fragmentManager, AppRecommendationDialog.class.getName());
                        } catch (Exception e) {
                        }

                    }
                    if (item.getType() == 1) {
                        OnlinePlaylist playlist = (OnlinePlaylist) item.getData();
                        // Opens the track list in playlist mode, using the extra keys
                        // SearchTrackActivity reads when no search key is given.
                        Intent i = new Intent(getContext(), SearchTrackActivity.class);
                        i.putExtra("onlinePlaylsitID", playlist.getId());
                        i.putExtra("onlinePlaylsitName", playlist.getName());
                        getContext().startActivity(i);
                    }

                    if (item.getType() == 4) {
                        Album playlist = (Album) item.getData();
                        Intent intentAlbum = new Intent(getContext(), PlaylistDetailActivity.class);
                        // The album is passed under the "kPlaylist" key to the playlist detail
                        // screen.
                        intentAlbum.putExtra("kPlaylist", playlist);
                        getContext().startActivity(intentAlbum);
                    }

                    if (item.getType() == 5) {
                        Playlist artists = (Playlist) item.getData();
                        Intent intentArtist = new Intent(getContext(), ArtistDetailActivity.class);
                        intentArtist.putExtra("kArtists", artists);
                        getContext().startActivity(intentArtist);

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        recyclerView.setAdapter(adapter);
        // Snapping settles each scroll so that one item lines up at a time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        // The see-all control is optional; without it in the layout no listener is set.
        if (seeAllLayout != null) {
            seeAllLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The first item's type stands for the whole section; an empty section
                        // throws here and the click is ignored.
                        SearchItem item = items.get(0);
                        if (item.getType() == 0) {
                            Intent i = new Intent(getContext(), SearchTrackActivity.class);
                            i.putExtra("keySearch", SearchFragment.lastQuery);
                            getContext().startActivity(i);
                        }
                        if (item.getType() == 1) {
                            // No extra is put here, unlike the other branches.
                            Intent playList = new Intent(getContext(), SearchPlaylistDetailActivity.class);
                            getContext().startActivity(playList);
                        }
                        if (item.getType() == 3) {
                            Intent i = new Intent(getContext(), LocalSearchTrackActivity.class);
                            i.putExtra("keySearch", SearchFragment.lastQuery);
                            getContext().startActivity(i);
                        }
                        if (item.getType() == 4) {
                            Intent i = new Intent(getContext(), LocalSearchPlaylistActivity.class);
                            i.putExtra("keySearch", SearchFragment.lastQuery);
                            getContext().startActivity(i);
                        }
                        if (item.getType() == 5) {
                            Intent i = new Intent(getContext(), LocalSearchArtistActivity.class);
                            i.putExtra("keySearch", SearchFragment.lastQuery);
                            getContext().startActivity(i);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Binds when nothing is bound yet or the new title is non-empty. For example, after "Tracks"
     * is bound, a section titled "" is ignored, while one titled "Albums" replaces it. The title
     * must be non-null.
     */
    public void bindSection(SearchSection section) {
        if (this.section == null || section.getTitle().length() > 0) {
            this.section = section;
            titleView.setText(section.getTitle());
            adapter.replaceItems(section.getItems());
            adapter.notifyDataSetChanged();
        }
    }

}
