/*
 * Lets the user pick one or more playlists and appends the songs passed in the launching intent to
 * each of them. onCreate reads the tracks, fills the playlists list, hands it to the selection
 * adapter, and then builds the toolbar (back, done) and the filter bar (select all, create
 * playlist, text filter). Adapter callbacks and the select-all toggle keep selectedPlaylists in
 * step with the adapter's checked rows, and each of those paths re-runs updateToolbarActions. A
 * broadcast receiver reloads the playlists when track or playlist data changes, and it is
 * unregistered in onDestroy.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.library.PlaylistMemberQueries;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.playlists.adapter.PlaylistSelectAdapter;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistActivity extends DefaultActivity implements PlaylistSelectAdapter.OnPlaylistSelectListener {

    private SMLToolbarView toolbarView;
    private SMLFilterView filterView;

    // Adapters
    private PlaylistSelectAdapter adapter;

    // Views
    private RecyclerView playlistList;

    // Lists
    private ArrayList<Album> playlists = new ArrayList<>();
    /**
     * Playlists the user has ticked, in tick order; removal goes through List.remove(Object), so
     * it matches rows by Album equality.
     */
    private ArrayList<Album> selectedPlaylists = new ArrayList<>();
    /**
     * Starts as an empty list so it is non-null when the intent carries no extras; onCreate
     * replaces it with the "TRACK_LIST" extra otherwise.
     */
    private ArrayList<Song> trackList = new ArrayList<>();

    /**
     * Flipped by the filter's select-all action and recomputed by setSelectAllState after each
     * single pick or unpick.
     */
    private boolean allSelected = false;

    /**
     * Registered in onCreate for three data-change actions; any of them refills the playlist rows.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadPlaylists();
        }
    };

    /**
     * Stores the flag and pushes it to the filter bar action with id 1, the id given to the
     * select-all item in setupFilter.
     */
    private void setSelectAllState(boolean isAllSelected) {
        allSelected = isAllSelected;
        int actionId = 1;
        filterView.setSelectAllChecked(actionId, allSelected);
    }

    private void setupToolbar() {
        List<ActionItem> leftItems = new ArrayList<>();
        ActionItem backItem = new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftItems.add(backItem);

        List<ActionItem> rightItems = new ArrayList<>();
        ActionItem doneItem = new ActionItem(1, getString(R.string.done), R.drawable.ic_done, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                addTracksToPlaylists();
            }
        });
        rightItems.add(doneItem);

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setTitle(getString(R.string.add_to_playlists));
        toolbarConfig.setLeftActions(leftItems);
        toolbarConfig.setRightActions(rightItems);

        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarConfig);

        // Must follow the findViewById above because updateToolbarActions dereferences
        // toolbarView; with nothing selected yet, it starts the first action disabled.
        updateToolbarActions();

    }

    private void setupFilter() {

        ArrayList<ActionItem> leftItems = new ArrayList<>();
        // The flag is toggled first, then the icon is swapped and every displayed row is selected
        // or cleared; the click view is cast to ImageView, so the filter bar must pass its icon
        // view here.
        ActionItem selectAllItem = new ActionItem(1, "Select All", R.drawable.ic_select_all_uncheck, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = (ImageView) v;
                allSelected = !allSelected;
                if (allSelected) {
                    imageView.setImageDrawable(getDrawable(R.drawable.ic_select_all_check));
                    selectAll();
                } else {
                    imageView.setImageDrawable(getDrawable(R.drawable.ic_select_all_uncheck));
                    deselectAll();
                }
            }
        });
        leftItems.add(selectAllItem);

        ArrayList<ActionItem> rightItems = new ArrayList<>();
        ActionItem createPlaylistItem = new ActionItem(1, "Create Playlist", R.drawable.ic_create_playlist, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog();
            }
        });
        rightItems.add(createPlaylistItem);

        filterView = findViewById(R.id.smlFilterView);
        filterView.setActions(leftItems, rightItems);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Filtering goes through the adapter's Filter, so getDisplayedPlaylists then
                // returns only matching rows, which selectAll and the per-row callbacks index
                // into.
                adapter.getFilter().filter(text);
            }
        });

    }

    private void setupPlaylistList() {
        playlistList = findViewById(R.id.rvPlaylist);
        // Built with the playlists list that loadPlaylists has just filled, and with this activity
        // as its selection listener.
        adapter = new PlaylistSelectAdapter(this, playlists, this, false);
        playlistList.setLayoutManager(new LinearLayoutManager(this));
        playlistList.setAdapter(adapter);
    }

    /**
     * Refills the list without notifying any adapter, which is why it is only called in onCreate
     * before the adapter is built.
     */
    private void loadPlaylists() {
        playlists.clear();
        playlists.addAll(PlaylistQueries.getPlaylists(this,false));
    }

    /**
     * Refills the shared list and passes it to the adapter; selectedPlaylists is left unchanged.
     */
    private void reloadPlaylists() {
        playlists.clear();
        playlists.addAll(PlaylistQueries.getPlaylists(this, false));
        adapter.setPlaylists(playlists);
    }

    /**
     * An existing dialog under the same tag is removed first so only one create-playlist dialog is
     * shown, and the transaction goes on the back stack so back dismisses it.
     */
    private void showCreatePlaylistDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(CreatePlaylistDialog.class.getName());
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // Create and show the FRAGMENT
        CreatePlaylistDialog dialogFragment = CreatePlaylistDialog.newInstance(this);
        dialogFragment.show(transaction, CreatePlaylistDialog.class.getName());

    }

    /**
     * Writes only when both lists are non-empty, with one addSongsToPlaylist call per selected
     * playlist carrying the full track list; for example, 4 songs and 2 playlists give two calls
     * of 4 songs each. The screen finishes either way, and the toast appears only after a write.
     */
    private void addTracksToPlaylists() {
        if (trackList.size() > 0 && selectedPlaylists.size() > 0) {
            for (Album playlist : selectedPlaylists) {
                PlaylistMemberQueries.addSongsToPlaylist(this, trackList, playlist.id);
            }

            // Show a toast and finish activity
            Toast.makeText(this, getString(R.string.done), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Selects exactly what is displayed, so with a filter active only the matching playlists enter
     * the selection.
     */
    private void selectAll() {
        selectedPlaylists.clear();
        selectedPlaylists.addAll(adapter.getDisplayedPlaylists());
        adapter.selectAll();
        updateToolbarActions();
    }

    private void deselectAll() {
        selectedPlaylists.clear();
        adapter.clearSelection();
        updateToolbarActions();
    }

    @Override
    public void onPlaylistSelected(int position) {
        // Position indexes the adapter's shown, possibly filtered, rows. All selected turns on only
        // when the counts match, e.g. 3 of 3.
        selectedPlaylists.add(adapter.getDisplayedPlaylists().get(position));
        setSelectAllState(selectedPlaylists.size() == playlists.size());
        updateToolbarActions();
    }

    @Override
    public void onPlaylistDeselected(int position) {
        // After a removal the counts differ, for example 2 of 3, so select-all turns off.
        selectedPlaylists.remove(adapter.getDisplayedPlaylists().get(position));
        setSelectAllState(selectedPlaylists.size() == playlists.size());
        updateToolbarActions();
    }

    public void updateToolbarActions() {
        if (selectedPlaylists.size() <= 0) {
            // No selected playlists so disable the first action
            toolbarView.setItemEnabled(false, 0);
        } else {
            toolbarView.setItemEnabled(true, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_playlist);

        WindowUtils.setFullScreen(getWindow());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            trackList = extras.getParcelableArrayList("TRACK_LIST");
        }

        // Order matters: the list is filled before the adapter is built, the adapter exists before
        // setupFilter's text listener can use it, and toolbarView is assigned in setupToolbar
        // before selection callbacks call updateToolbarActions.
        loadPlaylists();
        setupPlaylistList();
        setupToolbar();
        setupFilter();

        // Each of these three actions triggers reloadPlaylists through changeReceiver.
        ReceiverUtils.registerReceiver(this, changeReceiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.PlaylistChanged",
                "Intent.database.action.PlaylistDetailChanged");

        // The banner ad is shown only when the billing manager's pro status is not pro.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        ReceiverUtils.unregisterReceiver(this, changeReceiver);
    }
}
