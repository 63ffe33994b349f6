/*
 * Lists online playlists for the query stored in SearchFragment.lastQuery, with a filter box,
 * paging on scroll, and taps that open a playlist's tracks. loadPlaylists creates a
 * SearchOnlinePresenter and starts the search. Each state the presenter reports replaces both the
 * local playlists list and the adapter's data. onCreate must call loadPlaylists before
 * setupRecycler, because the adapter is built from presenter.getItems(). The filter and scroll
 * listeners read the presenter only when they fire, after onCreate has set it.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.libs.playlist.models.OnlinePlaylist;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.screens.search.adapter.SearchPlaylistAdapter;
import com.melvora.audioplayer.screens.search.presenter.SearchOnlinePresenter;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistDetailActivity extends PlayerActivity {

    private SMLToolbarView toolbarView;
    private SMLFilterView filterView;
    private RecyclerView recyclerView;
    private SearchPlaylistAdapter adapter;
    /**
     * Copy of the latest state's items; tap positions are looked up here.
     */
    private ArrayList<OnlinePlaylist> playlists = new ArrayList<>();
    private SearchOnlinePresenter presenter;

    /**
     * Toolbar with a back action only.
     */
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
        config.setTitle(getString(R.string.online_playlists));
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
                // Each text change is sent to the presenter as a new query; presenter is set by
                // loadPlaylists, which onCreate runs right after this setup.
                presenter.onMessage(query);
            }
        });
    }

    private void setupRecycler() {
        // Needs the presenter; the two layouts are the row view and the empty-list view.
        adapter = new SearchPlaylistAdapter(this, presenter.getItems(), R.layout.layout_playlist_item, R.layout.layout_playlist_empty);
        recyclerView = findViewById(R.id.rvSearchPlaylist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(SearchPlaylistDetailActivity.this, recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps index the local playlists list, which each state callback refills.
                OnlinePlaylist playlist = playlists.get(position);
                Intent i = new Intent(getApplicationContext(), SearchTrackActivity.class);
                // These extra keys, spelled exactly as here, are what SearchTrackActivity reads
                // when "keySearch" is absent, switching it into playlist mode with the name as
                // title.
                i.putExtra("onlinePlaylsitID", playlist.getId());
                i.putExtra("onlinePlaylsitName", playlist.getName());
                startActivity(i);
            }


            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Scrolling to the end of the list fetches the next page of playlists.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means a downward scroll and canScrollVertically(1) false means the bottom
                // is reached. Each such scroll event at the end asks for another page of lastQuery
                // results.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    presenter.loadNextPage(SearchFragment.lastQuery);
                }
            }
        });
    }

    private void loadPlaylists() {
        // Clearing before the new presenter starts means a reload shows nothing stale.
        playlists.clear();
        presenter = new SearchOnlinePresenter(this);
        presenter.search(SearchFragment.lastQuery);
        presenter.setCallback(new ItemLoader.StateCallback<OnlinePlaylist>() {
            @Override
            public void onState(ItemState<OnlinePlaylist> state) {
                playlists.clear();
                // Replacing rather than appending keeps positions in playlists aligned with the
                // items passed to the adapter.
                playlists.addAll(state.getItems());
                adapter.updatePlaylists(state.getItems());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_playlist_detail);
        WindowUtils.setFullScreen(getWindow());
        setupToolbar();
        setupFilter();
        loadPlaylists();
        setupRecycler();
        // The banner is shown only when the user is not pro.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }

    }
}
