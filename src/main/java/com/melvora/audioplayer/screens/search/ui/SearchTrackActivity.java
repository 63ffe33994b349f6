/*
 * Shows online tracks either for a search term or for one online playlist, chosen by the intent
 * extras: "keySearch" when present, otherwise the playlist id and name. The choice is kept in
 * isOnlinePlaylist, which sets the toolbar title, is passed to the presenter's search, and turns
 * off scroll paging for playlists. Each state from SongSearchPresenter replaces both the local
 * tracks list and the adapter's data. A tapped row opens a recommendation dialog for that track's
 * id.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.search.adapter.SearchTrackAdapter;
import com.melvora.audioplayer.screens.search.presenter.SongSearchPresenter;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTrackActivity extends PlayerActivity {

    private SMLToolbarView toolbarView;
    private SMLFilterView filterView;
    private RecyclerView recyclerView;
    /**
     * Holds the search text, or the playlist id when isOnlinePlaylist is true.
     */
    private String searchKey;
    private SongSearchPresenter presenter;
    private SearchTrackAdapter adapter;
    private ArrayList<OnlineTrack> tracks = new ArrayList<>();
    /**
     * Set in onCreate before setupToolbar and loadTracks, both of which read it.
     */
    private boolean isOnlinePlaylist = false;
    private String onlinePlaylistName;

    private void setupToolbar() {
        List<ActionItem> leftActions = new ArrayList<>();
        leftActions.add(new ActionItem(1, getString(R.string.back),
                R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        }));

        ToolbarConfig config = new ToolbarConfig();
        // Playlist mode titles the toolbar with the playlist name from the extras; search mode
        // uses a fixed string.
        if (isOnlinePlaylist) {
            config.setTitle(onlinePlaylistName);
        } else {
            config.setTitle(getString(R.string.online_tracks));
        }
        config.setLeftActions(leftActions);

        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(config);
    }

    private void setupFilter() {
        filterView = findViewById(R.id.smlFilterView);
        filterView.setActions(null, null);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(final String query) {
                // Forwards each edit as a query; presenter is assigned by loadTracks, which
                // onCreate calls after this setup.
                presenter.onMessage(query);
            }
        });
    }

    private void setupRecycler() {
        // presenter.getItems() needs the presenter created by loadTracks, which onCreate calls
        // first.
        adapter = new SearchTrackAdapter(this, presenter.getItems(), R.layout.layout_section_item, R.layout.layout_playlist_empty);
        recyclerView = findViewById(R.id.rvSearchPlaylist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(SearchTrackActivity.this, recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception, such as a position beyond tracks or a failed show, is swallowed,
                // so the tap then does nothing.
                try {
                    AppRecommendationDialog.newInstance(getApplicationContext(),
                            tracks.get(position).getId()).show(getSupportFragmentManager(), AppRecommendationDialog.class.getName());
                } catch (Exception e) {
                }
            }


            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Scrolling to the end of search results fetches their next page; a playlist comes whole.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!isOnlinePlaylist && dy > 0 && !view.canScrollVertically(1)) {
                    // Requests more results for the same search text each time the bottom is
                    // reached while scrolling down.
                    presenter.loadRemoteResults(searchKey);
                }
            }
        });
    }

    private void loadTracks() {
        // Clearing first makes a reload start from empty; each state callback then refills it
        // with its items.
        tracks.clear();
        presenter = new SongSearchPresenter(this);
        // The flag tells the presenter whether searchKey is a query or a playlist id.
        presenter.search(searchKey, isOnlinePlaylist);
        presenter.setCallback(new ItemLoader.StateCallback<OnlineTrack>() {
            @Override
            public void onState(ItemState<OnlineTrack> state) {
                // Replacing keeps tracks aligned with the adapter, so a tap position finds the
                // shown track.
                tracks.clear();
                tracks.addAll(state.getItems());
                adapter.updateTracks(state.getItems());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the playlist search layout, which provides the toolbar, filter and recycler ids
        // used below.
        setContentView(R.layout.activity_search_playlist_detail);
        WindowUtils.setFullScreen(getWindow());

        Bundle extras = getIntent().getExtras();
        // getExtras must be non-null here, or this line throws.
        searchKey = extras.getString("keySearch");

        // A missing search key switches to playlist mode, reading the id and name keys that the
        // playlist screens put.
        if (searchKey == null) {
            searchKey = extras.getString("onlinePlaylsitID");
            onlinePlaylistName = extras.getString("onlinePlaylsitName");
            isOnlinePlaylist = true;
        }

        // The toolbar is set up only after the extras are read, since its title depends on the
        // mode.
        setupToolbar();
        setupFilter();
        loadTracks();
        setupRecycler();

        // Non-pro users get a banner.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }
}
