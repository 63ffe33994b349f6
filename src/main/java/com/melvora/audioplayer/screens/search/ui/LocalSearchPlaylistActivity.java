/*
 * A screen that filters local playlists through an AlbumSearch presenter shown in a RecyclerView,
 * with a popup that switches between name and date sorting, and opens the detail screen of the
 * playlist that is tapped. onCreate reads a keyword from the intent extras, falling back to an
 * online playlist id and setting fromOnline when keySearch is missing. It registers for three
 * database-change broadcasts, builds the toolbar and the filter, then creates the presenter and an
 * adapter over its items, sets the callback and loads. Filter text goes to presenter.onMessage,
 * sort choices go to setMode, and broadcasts are debounced into one reload through a Handler.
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
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.playlists.adapter.ItemListAdapter;
import com.melvora.audioplayer.screens.playlists.search.AlbumSearch;
import com.melvora.audioplayer.screens.playlists.ui.PlaylistDetailActivity;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchPlaylistActivity extends PlayerActivity {

    // ── Views ──
    private SMLToolbarView toolbar;
    private SMLFilterView filterView;
    private RecyclerView recyclerView;

    // ── Data ──
    private ItemListAdapter adapter;
    /**
     * The adapter is built on presenter.getItems(), and the click handler calls getItems() again
     * at tap time, so a position is looked up in the presenter's current list.
     */
    private ItemLoader presenter;

    // ── Intent extras / flags ──
    private String keyword = null;
    private String onlinePlaylistName = null;
    /**
     * Set to true in onCreate when keySearch is missing and the keyword comes from the online
     * playlist id.
     */
    private boolean fromOnline = false;

    // ── Track list ──
    private ArrayList<OnlineTrack> songList = new ArrayList<OnlineTrack>();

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
        config.setTitle(getString(R.string.local_playlists));
        config.setLeftActions(leftActions);
        config.setRightActions(rightActions);
        toolbar = findViewById(R.id.smlToolbarView);
        toolbar.applyConfig(config);
    }

    // ──────────────────────────────────────────────────────────────
    // FILTER VIEW
    // ──────────────────────────────────────────────────────────────

    private void setupFilter() {
        ArrayList<ActionItem> actionList = new ArrayList<>();
        // The sort button passes the tapped view to showSortMenu, which anchors the popup to it.
        actionList.add(new ActionItem(1, "Sort", R.drawable.ic_sort, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                LocalSearchPlaylistActivity.this.showSortMenu(view);
            }
        }));
        filterView = findViewById(R.id.smlFilterView);
        filterView.setActions(actionList, null);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // setupFilter runs before the presenter is created, so early text changes
                // (including setTextSearch below) are dropped here. onCreate sends the keyword again
                // once the presenter exists.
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

    private void showSortMenu(View anchorView) {
        // Wrapping the context applies PopupMenuStyle to the popup without changing the activity's
        // theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(anchorView.getContext(), R.style.PopupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, anchorView);
        popup.getMenuInflater().inflate(R.menu.popup_menu_sort, popup.getMenu());
        // Hides the third entry of popup_menu_sort, leaving the date and name choices that the
        // switch below handles; the menu must have at least three items or getItem throws.
        popup.getMenu().getItem(2).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Date sorting maps to SORT_BY_DATE and name sorting to SORT_BY_NAME. Other ids are
                // ignored.
                switch (item.getItemId()) {
                    case R.id.item_date:
                        // Both cases check for a null presenter before calling setMode, so a
                        // choice made before onCreate creates it does nothing.
                        if (LocalSearchPlaylistActivity.this.presenter == null) break;
                        LocalSearchPlaylistActivity.this.presenter.setMode(ItemLoader.SORT_BY_DATE);
                        break;
                    case R.id.item_name:
                        if (LocalSearchPlaylistActivity.this.presenter == null) break;
                        LocalSearchPlaylistActivity.this.presenter.setMode(ItemLoader.SORT_BY_NAME);
                        break;
                }
                // Returning false reports the click as not handled, whichever item was chosen.
                return false;
            }
        });
        popup.show();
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
            if (LocalSearchPlaylistActivity.this.handler == null) return;
            // Passing null removes every callback and message queued on this handler, and in this
            // class it carries only these reloads.
            LocalSearchPlaylistActivity.this.handler.removeCallbacksAndMessages(null);
            LocalSearchPlaylistActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalSearchPlaylistActivity.this.reloadResults();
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
        setContentView(R.layout.activity_local_search_playlist);

        WindowUtils.setFullScreen(getWindow());

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras returns null otherwise, and this call throws.
        keyword = extras.getString("keySearch");
        if (keyword == null) {
            // Without keySearch, the extra "onlinePlaylsitID" becomes the keyword, and fromOnline
            // is set below.
            keyword = extras.getString("onlinePlaylsitID");
            onlinePlaylistName = extras.getString("onlinePlaylsitName");
            fromOnline = true;
        }

        // The receiver is registered on the application context, and onDestroy unregisters it on
        // that same context.
        ReceiverUtils.registerReceiver(getApplicationContext(), receiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.PlaylistChanged",
                "Intent.database.action.PlaylistDetailChanged");
        setupToolbar();
        // The filter is set up before the presenter exists, which is why its listener and the sort
        // menu both check for null.
        setupFilter();

        // The presenter must exist before the adapter, because the adapter takes its items list.
        presenter = new AlbumSearch(getApplicationContext());
        adapter = new ItemListAdapter(getApplicationContext(), presenter.getItems(),
                R.layout.layout_playlist_item, R.layout.layout_playlist_empty);

        recyclerView = findViewById(R.id.rvPlaylists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each item is cast to Parcelable for the intent, so the presenter's list must
                // hold Parcelable objects or the tap throws ClassCastException.
                List listPlaylist = LocalSearchPlaylistActivity.this.presenter.getItems();
                Intent intent = new Intent(LocalSearchPlaylistActivity.this.getApplicationContext(), PlaylistDetailActivity.class);
                intent.putExtra("kPlaylist", (Parcelable) listPlaylist.get(position));
                LocalSearchPlaylistActivity.this.startActivity(intent);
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
        // Unregisters on the same application context used for registration in onCreate.
        ReceiverUtils.unregisterReceiver(getApplicationContext(), receiver);
        // A reload still pending from a late broadcast is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
    }
}
