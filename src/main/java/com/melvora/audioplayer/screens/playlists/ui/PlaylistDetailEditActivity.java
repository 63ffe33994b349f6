/*
 * Lets the user select tracks of one playlist, reorder them and remove the selected ones. The
 * playlist arrives as the "kPlaylist" intent extra. An AlbumSongSearch presenter holds the rows,
 * and a PlayingQueueAdapter shows them and reports taps and moves back through the
 * QueueItemListener methods here. The selection itself lives in the adapter. Row taps and the
 * select-all action then refresh the filter bar's select-all box and toolbar item 0 through
 * updateSelectAllState and updateDeleteButton. A confirmed delete removes each selected track from
 * the playlist and closes the screen, and onDestroy sends a change notification.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.adapter.PlayingQueueAdapter;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.screens.dialog.DeleteSongDialog;
import com.melvora.audioplayer.screens.playlists.search.AlbumSongSearch;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailEditActivity extends BaseActivity implements PlayingQueueAdapter.QueueItemListener {

    /**
     * Set once from the intent extra. Its id is used for moves, and the object itself is used for
     * removals and the toolbar title.
     */
    private Album playlist;
    private SMLToolbarView toolbar;
    private SMLFilterView filterView;

    private RecyclerView recyclerView;
    /**
     * Mirrors the select-all state. It is flipped by the filter bar action and set again by
     * updateSelectAllState.
     */
    private boolean allSelected = false;
    private PlayingQueueAdapter adapter;
    /**
     * Owns the shown rows. The adapter is built over presenter.getItems(), and the row indexes the
     * adapter reports are read against that list.
     */
    private AlbumSongSearch presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail_edit);
        WindowUtils.setFullScreen(getWindow());
        playlist = getIntent().getParcelableExtra("kPlaylist");
        // Without the extra, setup ends here, and no views, presenter or adapter are created.
        if(playlist == null){
            return;
        }
        //--- initialize view
        toolbar = findViewById(R.id.smlToolbarView);
        //update recycler
        recyclerView = findViewById(R.id.rvTrack);
        recyclerView.setLayoutManager( new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        presenter = new AlbumSongSearch(this, playlist);
        presenter.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new PlayingQueueAdapter(this, presenter.getItems(), recyclerView, this);
        recyclerView.setAdapter(adapter);
        presenter.onState(null);

        setupToolbar();
        setupFilter();
        // The banner is shown only to users without pro status.
        if(!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }

    }

    /**
     * Stores the flag and ticks the filter bar's box with id 1, the same id given to the Select
     * All action in setupFilter.
     */
    private void updateSelectAllState(boolean selected){
        allSelected = selected;
        filterView.setSelectAllChecked(1, selected);
    }

    private void setupToolbar() {
        List<ActionItem> leftActions = new ArrayList<>();
        leftActions.add(new ActionItem(1, "Back", R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));
        List<ActionItem> rightActions = new ArrayList<>();
        rightActions.add(new ActionItem(1, getString(R.string.delete), R.drawable.ic_delete, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty selection the delete action returns early, so the dialog never
                // opens for zero tracks.
                if(adapter.getSelectedTracks().size() == 0) {
                    return;
                }
                confirmDelete();
            }
        }));
        ToolbarConfig config = new ToolbarConfig();
        config.setTitle(playlist.name);
        config.setLeftActions(leftActions);
        config.setRightActions(rightActions);
        toolbar.applyConfig(config);

        // Syncs toolbar item 0 with the adapter's selection as soon as the toolbar is built.
        updateDeleteButton();
    }

    private void setupFilter() {
        ArrayList<ActionItem> leftActions= new ArrayList<>();
        ArrayList<ActionItem> rightActions= new ArrayList<>();
        leftActions.add(new ActionItem(1, "Select All", R.drawable.ic_select_all_uncheck, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                ImageView image = (ImageView)view;
                // The flag is flipped first and decides both the drawable on the tapped view and
                // which bulk action runs. selectAllTracks or deselectAllTracks then set it again
                // to the same value.
                allSelected = !allSelected;
                if(allSelected) {
                    image.setImageDrawable(getDrawable(R.drawable.ic_select_all_check));
                    selectAllTracks();
                }else {
                    image.setImageDrawable(getDrawable(R.drawable.ic_select_all_uncheck));
                    deselectAllTracks();
                }
            }
        }));
        filterView = findViewById(R.id.smlFilterView);
        filterView.setActions(leftActions, rightActions);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Filter text goes to the presenter, which narrows presenter.getItems(), the
                // adapter's list, so row indexes below refer to the shown rows.
                presenter.onMessage(text);
            }
        });
    }

    private void confirmDelete() {
        // The confirmation text is built from the number of tracks selected when the delete action
        // is tapped.
        String message = MusicUtils.getDeleteConfirmMessage(this, 1, adapter.getSelectedTracks().size());
        FragmentManager fm = getSupportFragmentManager();
        DeleteSongDialog dialog = DeleteSongDialog.newInstance(message);
        dialog.setListener(new DeleteSongDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Removal is by track id, one call per selected track: with 3 selected,
                // removeFromPlaylist runs 3 times against the same playlist.
                for(Song track : adapter.getSelectedTracks()){
                    MusicUtils.removeFromPlaylist(PlaylistDetailEditActivity.this, track.id, playlist);
                }
                // The selection is cleared and the presenter is run again before finish() closes
                // the screen.
                adapter.clearSelection();
                presenter.onState(null);
                finish();
            }
        });
        dialog.show(fm,"deleteDialog");
    }

    private void selectAllTracks(){
        adapter.selectAll();
        updateSelectAllState(true);
        updateDeleteButton();
    }

    private void deselectAllTracks(){
        adapter.clearSelection();
        updateSelectAllState(false);
        updateDeleteButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a change notification through ReceiverUtils whenever the editor is destroyed,
        // including after a delete, since onConfirm ends in finish().
        ReceiverUtils.ChangeNotifier.notifyChange(this, 0);
    }


    @Override
    public void onTrackClick(int index) {
        // Tapping a row toggles its selection exactly like the accessory does, with no view
        // passed.
        onAccessoryClick(null, index);
    }

    @Override
    public void onTrackMoved(int src, int dst) {
        // Each move is written to the playlist at once, with the shown positions mapped to the
        // playlist's ones.
        int[] positions = presenter.moveItem(src, dst);
        // positions[0] and positions[1] are the from and to indexes passed to the playlist move.
        MusicUtils.moveTrackInPlaylist(this, playlist.id, positions[0], positions[1]);
    }

    @Override
    public void onAccessoryClick(View v, int index) {
        ArrayList<Song> selectedTracks = adapter.getSelectedTracks();
        // index points into presenter.getItems(), the shown rows. Membership uses Song equality.
        if(selectedTracks.contains(presenter.getItems().get(index))){
            // A selected row is deselected and any other row is selected, so each tap toggles.
            adapter.deselectTrack(index);
        } else{
            adapter.selectTrack(index);
        }

        // Select-all is checked only when the selection covers every shown item, e.g. 5 of 5. At 4
        // of 5 it is cleared.
        updateSelectAllState(selectedTracks.size() == presenter.getItems().size());
        updateDeleteButton();
    }

    public void updateDeleteButton() {
        if(adapter.getSelectedTracks().size() <= 0){
            // Toolbar item 0 is disabled while nothing is selected, and enabled once at least one
            // track is selected.
            toolbar.setItemEnabled(false, 0);
        }else{
            toolbar.setItemEnabled(true, 0);
        }
    }
}
