/*
 * Shows all playlists as a multi-select list and deletes the chosen ones after a confirmation
 * dialog. PlaylistQueries fills one list, which PlaylistSelectAdapter displays and filters. The
 * adapter calls onPlaylistSelected and onPlaylistDeselected with shown-row indexes, and these
 * build selectedPlaylists. That selection drives the count label, the select-all icon and the
 * delete button. After a delete, the screen is refreshed only by changeReceiver, which is
 * registered for the playlist-changed action in onCreate and unregistered in onDestroy. The
 * receiver reloads everything, drops the selection and closes the screen once no playlist is left.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.screens.dialog.DeleteSongDialog;
import com.melvora.audioplayer.screens.playlists.adapter.PlaylistSelectAdapter;
import com.melvora.audioplayer.util.ScreenUtils;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;

public class PlaylistEditActivity extends DefaultActivity implements PlaylistSelectAdapter.OnPlaylistSelectListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
	private PlaylistSelectAdapter adapter;
	private SMLFilterView filterView;
	/**
	 * The adapter is handed this same list object. Row indexes reported by the adapter are read
	 * against the adapter's shown rows, which filtering may narrow.
	 */
	private ArrayList<Album> playlists = new ArrayList<>();
    /**
     * Holds the playlists the user has ticked, in the order they were ticked. It is the set
     * deleted on confirm and the source of the count label.
     */
    private ArrayList<Album> selectedPlaylists = new ArrayList<>();
    /**
     * Mirrors the state of the select-all icon.
     */
    private boolean allSelected = false;
    private ImageView selectAllView;
    private ImageView deleteView;
    private ImageView closeView;
    private TextView selectedCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist_edit);
        // Every playlist-changed broadcast from here on leads to reloadPlaylists through
        // changeReceiver.
        ReceiverUtils.registerReceiver(this, changeReceiver, "Intent.database.action.PlaylistChanged");
		WindowUtils.setFullScreen(getWindow());
		// Data is loaded before setupRecycler, so the adapter is created over the filled list.
		// setupViews runs before updateDeleteButton because deleteView is assigned there.
		loadPlaylists();

		setupRecycler();
		setupViews();
		setupFilter();
		updateDeleteButton();
		//--- show billing prompt if user component is locked
		if(!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
			LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ReceiverUtils.unregisterReceiver(this, changeReceiver);
	}

    /**
     * Sets the flag and picks the matching drawable. It is used when the selection changes from
     * rows or from a reload rather than from the icon itself.
     */
    private void updateSelectAllIcon(boolean selected){
        allSelected = selected;
        if(allSelected){
            selectAllView.setImageResource(R.drawable.ic_select_all_check);
        } else{
            selectAllView.setImageResource(R.drawable.ic_select_all_uncheck);
        }
    }

	private void setupViews(){
        toolbar = findViewById(R.id.toolbar);
        selectAllView = findViewById(R.id.ivSelectAll);
        deleteView = findViewById(R.id.ivDelete);
        closeView = findViewById(R.id.ivClose);
        selectedCountView = findViewById(R.id.tvSelected);
        // The insets are zeroed and the status bar height is added as top padding, so the toolbar
        // content starts below the status bar in the full-screen window.
        toolbar.setContentInsetsRelative(0,0);
        toolbar.setContentInsetsAbsolute(0,0);
        toolbar.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);

        selectedCountView.setText(getString(R.string.number_selected, 0));
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the branch, and the tapped icon's drawable is set
                // here directly.
                allSelected = !allSelected;
                if(allSelected) {
                    selectAllView.setImageResource(R.drawable.ic_select_all_check);
                    selectAll();
                }else {
                    selectAllView.setImageResource(R.drawable.ic_select_all_uncheck);
                    deselectAll();
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection the tap does nothing; updateDeleteButton also disables
                // the view in that case.
                if(selectedPlaylists.size() == 0) {
                    return;
                }
                confirmDelete();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	private void confirmDelete() {
        // The message reflects the number of playlists selected at the time of the tap.
        String message = MusicUtils.getDeleteConfirmMessage(this, 0, selectedPlaylists.size());
        FragmentManager fm = getSupportFragmentManager();
        DeleteSongDialog dialog = DeleteSongDialog.newInstance(message);
        dialog.setListener(new DeleteSongDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Nothing is reloaded here. The list, selection and count are refreshed only when
                // a playlist-changed broadcast reaches changeReceiver.
                PlaylistQueries.deletePlaylists(PlaylistEditActivity.this, selectedPlaylists);
            }
        });
        dialog.show(fm,"deleteDialog");

    }

	private void setupFilter() {
        filterView = findViewById(R.id.smlFilterView);
        // The filter bar gets no action buttons; only its text is used.
        filterView.setActions(null, null);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Filtering happens inside the adapter, which then reports indexes within its
                // narrowed list of shown rows.
                adapter.getFilter().filter(text);
            }
        });
    }

	private void setupRecycler() {
        recyclerView = findViewById(R.id.rvPlaylist);
		adapter = new PlaylistSelectAdapter(this, playlists, this, true);
		recyclerView.setLayoutManager( new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
	}

    private void updateSelectedCount(){
        selectedCountView.setText(getString(R.string.number_selected, selectedPlaylists.size()));
    }

	private void loadPlaylists() {
		// The list is cleared and refilled in place rather than replaced, so the field still
		// points at the adapter's list. The same false argument is passed here and in
		// reloadPlaylists.
		playlists.clear();
		playlists.addAll(PlaylistQueries.getPlaylists(this, false));
	}

	private void reloadPlaylists() {
        // The selection is dropped before the list is rebuilt, so the count shows 0, the icon is
        // unchecked and delete is disabled.
        selectedPlaylists.clear();
        playlists.clear();
        playlists.addAll(PlaylistQueries.getPlaylists(this, false));
        updateSelectedCount();
        updateSelectAllIcon(false);
        updateDeleteButton();
        adapter.setPlaylists(playlists);
    }

    private void selectAll(){
        // Clearing first avoids duplicates when rows already ticked one by one are then selected
        // in bulk.
        selectedPlaylists.clear();
        // The selection mirrors the rows shown now, as the adapter ticks only those.
        selectedPlaylists.addAll(adapter.getDisplayedPlaylists());
        updateSelectedCount();
	    adapter.selectAll();
        updateDeleteButton();
    }

    private void deselectAll(){
        selectedPlaylists.clear();
        updateSelectedCount();
        adapter.clearSelection();
        updateDeleteButton();
    }

	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            reloadPlaylists();
			// When the reload leaves zero playlists the screen closes, for example after all of
			// them were deleted.
			if(playlists.size() <=0) {
			    finish();
            }
		}
	};

    @Override
    public void onPlaylistSelected(int index) {
        // The index is resolved against the adapter's shown rows, not against the full playlists
        // list.
        selectedPlaylists.add(adapter.getDisplayedPlaylists().get(index));
        // The icon compares against the full list, not the shown rows. If a filter shows 3 of 5
        // playlists, ticking those 3 leaves it unchecked; ticking all 5 checks it.
        updateSelectAllIcon(selectedPlaylists.size() == playlists.size());
        updateSelectedCount();
        updateDeleteButton();
    }

    @Override
    public void onPlaylistDeselected(int index) {
        // ArrayList.remove(Object) drops the first entry equal to that playlist.
        selectedPlaylists.remove(adapter.getDisplayedPlaylists().get(index));
        updateSelectAllIcon(selectedPlaylists.size() == playlists.size());
        updateSelectedCount();
        updateDeleteButton();
    }

    public void updateDeleteButton() {
        // With nothing selected, the delete view is disabled and drawn at 20% opacity. Any
        // selection restores full opacity.
        if(selectedPlaylists.size() <= 0){
            deleteView.setEnabled(false);
            deleteView.setAlpha(0.2f);
        }else{
            deleteView.setEnabled(true);
            deleteView.setAlpha(1f);
        }
    }
}
