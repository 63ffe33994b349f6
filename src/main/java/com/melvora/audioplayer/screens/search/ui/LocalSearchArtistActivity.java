/*
 * A screen that filters artists through a SearchArtistsPresenter shown in a RecyclerView and opens
 * the detail screen of the artist that is tapped. onCreate reads the keyword from the intent
 * extras and registers for three database-change broadcasts. It then builds the toolbar and the
 * filter, creates the presenter and an adapter over the presenter's items, sets the state callback
 * and loads the data. Filter text goes to presenter.onMessage, and each state update only redraws
 * the adapter. Broadcasts are debounced through one Handler, so a burst of changes ends in a
 * single reload.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.artists.ui.ArtistDetailActivity;
import com.melvora.audioplayer.screens.search.adapter.TrackAdapter;
import com.melvora.audioplayer.screens.search.presenter.SearchArtistsPresenter;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchArtistActivity extends PlayerActivity {

    // ── Views ──
    private SMLToolbarView toolbar;
    private SMLFilterView filterView;
    private RecyclerView recyclerView;

    // ── Data ──
    private TrackAdapter adapter;
    /**
     * The adapter is built on presenter.getItems(), and the click handler calls getItems() again
     * at tap time, so a position is looked up in the presenter's current list.
     */
    private ItemLoader presenter;

    // ── Intent extras / flags ──
    private String keyword = null;
    /**
     * Read from the extras only when keySearch is missing.
     */
    private String onlinePlaylistName = null;

    // ──────────────────────────────────────────────────────────────
    // TOOLBAR
    // ──────────────────────────────────────────────────────────────

    private void setupToolbar() {
        List<ActionItem> leftActions = new ArrayList<>();
        // The back action just calls onBackPressed; the right side of the toolbar gets an empty
        // action list.
        leftActions.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));
        ArrayList<ActionItem> rightActions = new ArrayList<>();
        ToolbarConfig config = new ToolbarConfig();
        config.setTitle(getString(R.string.search_artists));
        config.setLeftActions(leftActions);
        config.setRightActions(rightActions);
        toolbar = findViewById(R.id.smlToolbarView);
        toolbar.applyConfig(config);
    }

    // ──────────────────────────────────────────────────────────────
    // FILTER VIEW
    // ──────────────────────────────────────────────────────────────

    private void setupFilter() {
        filterView = findViewById(R.id.smlFilterView);
        // This filter view has no action buttons, unlike the playlist search screen, which adds a
        // sort button.
        filterView.setActions(null, null);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // setupFilter runs before the presenter exists, so the keyword set below may arrive
                // here while it is null. onCreate sends it again once the presenter exists.
                if (presenter != null) {
                    presenter.onMessage(text);
                }
            }
        });
        // A blank keyword such as "  " fails the trim check and leaves the field empty.
        if (keyword != null && keyword.trim().length() > 0) {
            filterView.setTextSearch(keyword);
        }
    }

    // ──────────────────────────────────────────────────────────────
    // LOADER
    // ──────────────────────────────────────────────────────────────

    public void reloadResults() {
        // Reloads the data and filters it by the presenter's current query.
        if (presenter != null) {
            presenter.onState(null);
        }
    }

    // ──────────────────────────────────────────────────────────────
    // BROADCAST RECEIVER (debounced)
    // ──────────────────────────────────────────────────────────────

    private Handler handler = new Handler();

    /**
     * Each broadcast drops any reload still queued and posts a new one, so three broadcasts 50 ms
     * apart lead to one reload 200 ms after the third.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocalSearchArtistActivity.this.handler == null) return;
            // Passing null removes every callback and message queued on this handler, and in this
            // class it carries only these reloads.
            LocalSearchArtistActivity.this.handler.removeCallbacksAndMessages(null);
            LocalSearchArtistActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalSearchArtistActivity.this.reloadResults();
                }
            }, 200);
        }
    };

    // ──────────────────────────────────────────────────────────────
    // LIFECYCLE
    // ──────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_search_artist);

        WindowUtils.setFullScreen(getWindow());

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras returns null otherwise, and this call throws.
        keyword = extras.getString("keySearch");
        // Without keySearch, the extra "onlinePlaylsitID" is used as the keyword.
        if (keyword == null) {
            keyword = extras.getString("onlinePlaylsitID");
            onlinePlaylistName = extras.getString("onlinePlaylsitName");
        }

        // The receiver is registered on the application context, and onDestroy unregisters it on
        // that same context.
        ReceiverUtils.registerReceiver(getApplicationContext(), receiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.PlaylistChanged",
                "Intent.database.action.PlaylistDetailChanged");
        setupToolbar();
        // The filter is set up before the presenter exists, which is why its listener checks for
        // null.
        setupFilter();

        // The presenter must exist before the adapter, because the adapter takes its items list.
        presenter = new SearchArtistsPresenter(getApplicationContext());
        adapter = new TrackAdapter(getApplicationContext(), presenter.getItems(),
                R.layout.layout_playlist_item, R.layout.layout_playlist_empty);

        recyclerView = findViewById(R.id.rvPlaylists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each item is cast to Parcelable for the intent, so the presenter's list must
                // hold Parcelable objects or the tap throws ClassCastException.
                List listPlaylist = presenter.getItems();
                Intent intent = new Intent(getApplicationContext(), ArtistDetailActivity.class);
                intent.putExtra("kArtists", (Parcelable) listPlaylist.get(position));
                LocalSearchArtistActivity.this.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        presenter.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                // The state passed in is not read; each update redraws the whole list from the
                // adapter's list.
                adapter.notifyDataSetChanged();
            }
        });
        // Loads the data now that the callback is set.
        reloadResults();

        // The keyword is sent to the presenter again, since the copy sent from setupFilter arrived
        // before the presenter existed.
        if (keyword != null && keyword.trim().length() > 0) {
            presenter.onMessage(keyword);
        }

        // The banner is shown only when the user does not have pro status.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(getApplicationContext(), receiver);
        // A reload still pending from a late broadcast is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
