/*
 * Lets the user pick songs from a list passed in the launching intent, narrow that list by filter
 * text and sort order, and delete the picked songs from the device. onCreate reads the extras
 * first, because the presenter is built from the received track list. The adapter shows the
 * presenter's items and is redrawn through the presenter's state callback. Row taps and the Select
 * All action change the adapter's selection, and each of these paths then re-checks whether the
 * toolbar's delete action should be enabled. A confirmed delete removes the songs, sets a result
 * and closes the screen.
 */
package com.melvora.audioplayer.screens.artists.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.adapter.PlayingQueueAdapter;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.artists.presenter.ArtistFilterPresenter;
import com.melvora.audioplayer.screens.dialog.DeleteSongDialog;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailEditActivity extends DefaultActivity implements PlayingQueueAdapter.QueueItemListener {

    private SMLFilterView filterView;
    private SMLToolbarView toolbarView;

    private RecyclerView trackList;
    private PlayingQueueAdapter adapter;

    private ArtistFilterPresenter presenter;
    /**
     * Starts as an empty list, so the presenter still gets a list when the intent carries no
     * extras; readIntentExtras replaces it when a bundle is present.
     */
    private ArrayList<Song> tracks = new ArrayList<>();
    private String trackTitle;

    /**
     * Mirrors the Select All toggle: the filter action flips it, and setSelectAllChecked
     * overwrites it after selection changes made elsewhere.
     */
    private boolean allSelected = false;

    /**
     * Opens the sort popup anchored on the tapped toolbar icon, styled through a
     * ContextThemeWrapper; each of the three entries maps to one ItemLoader sort constant passed
     * to presenter.setMode.
     */
    private void showSortMenu(View anchorView) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(anchorView.getContext(), R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_sort, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The click counts as handled only when a presenter exists and the item is one of
                // the three sort entries; anything else returns false.
                if(presenter != null) {
                    // Pick the item ID and change the item mode on the datasource.
                    switch (item.getItemId()) {
                        case R.id.item_name:
                            presenter.setMode(ItemLoader.SORT_BY_NAME);
                            break;
                        case R.id.item_date:
                            presenter.setMode(ItemLoader.SORT_BY_DATE);
                            break;
                        case R.id.item_duration:
                            presenter.setMode(ItemLoader.SORT_BY_DURATION);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Keeps the flag and the filter's Select All icon in step; 1 is the id given to the Select All
     * action in setupFilter.
     */
    private void setSelectAllChecked(boolean checked) {
        allSelected = checked;
        filterView.setSelectAllChecked(1, checked);
    }

    /**
     * Puts Back and Sort on the left and Delete on the right, then sets the delete action's
     * enabled state; that last step reads the adapter, so onCreate must create the adapter first.
     */
    private void setupToolbar() {
        List<ActionItem> leftList = new ArrayList<>();
        leftList.add(new ActionItem(1, "Back", R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        leftList.add(new ActionItem(2, "Sort", R.drawable.ic_sort, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(v);
            }
        }));

        List<ActionItem> rightList = new ArrayList<>();
        rightList.add(new ActionItem(1, getString(R.string.delete), R.drawable.ic_delete, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog opens only when at least one song is selected; with none
                // selected the tap does nothing.
                if (adapter.getSelectedTracks().size() > 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeleteSongDialog dialog = DeleteSongDialog.newInstance("This would delete the song from your device" +
                            " completely. Are you sure you want to proceed?");
                    dialog.setListener(new DeleteSongDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            MusicUtils.deleteTracks(ArtistDetailEditActivity.this, adapter.getSelectedTracks());
                            // The message is built from the selection count before clearSelection
                            // below empties it, so for example 3 selected songs give a message for
                            // 3.
                            Toast.makeText(ArtistDetailEditActivity.this, MusicUtils.getDeletedMessage(ArtistDetailEditActivity.this, adapter.getSelectedTracks().size()), Toast.LENGTH_SHORT).show();

                            adapter.clearSelection();
                            // Asks the presenter to reload with a null state, the same call
                            // onCreate uses for the first load.
                            presenter.onState(null);

                            updateToolbarVisibility();
                            // The screen closes after a delete, so the list is never shown again
                            // with removed songs. Result 500 makes the detail screen reload.
                            setResult(500);
                            finish();
                        }
                    });
                    dialog.show(fm, "deleteDialog");
                }
            }
        }));

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setLeftActions(leftList);
        toolbarConfig.setRightActions(rightList);
        toolbarConfig.setTitle(trackTitle);

        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarConfig);

        updateToolbarVisibility();
    }

    /**
     * Adds one leading Select All action and no trailing ones, and forwards each filter text
     * change to presenter.onMessage when a presenter exists.
     */
    private void setupFilter() {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        ArrayList<ActionItem> trailingActions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(1, "Select All", R.drawable.ic_select_all_uncheck, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is cast to ImageView so its icon can show the new toggle state;
                // toggling on selects every item, toggling off clears the selection.
                ImageView img = (ImageView)v;
                allSelected = !allSelected;
                if(allSelected) {
                    img.setImageDrawable(getDrawable(R.drawable.ic_select_all_check));
                    selectAll();
                }
                else {
                    img.setImageDrawable(getDrawable(R.drawable.ic_select_all_uncheck));
                    deselectAll();
                }
            }
        }));

        filterView = findViewById(R.id.smlFilterView);
        filterView.setActions(actions, trailingActions);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if(presenter != null) {
                    presenter.onMessage(text);
                }
            }
        });

    }

    /**
     * Changes the adapter first, then the flag and icon, then the delete action's enabled state;
     * deselectAll below follows the same order.
     */
    private void selectAll() {
        adapter.selectAll();
        setSelectAllChecked(true);

        updateToolbarVisibility();
    }

    private void deselectAll() {
        adapter.clearSelection();
        setSelectAllChecked(false);

        updateToolbarVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_detail_edit);

        WindowUtils.setFullScreen(getWindow());

        // Must run before the presenter is constructed, because the presenter takes the tracks
        // field as its source.
        readIntentExtras();

        // The list returned by presenter.getItems is what the adapter displays, and the sort mode
        // and filter text act on that list.
        presenter = new ArtistFilterPresenter(this, tracks);
        adapter = new PlayingQueueAdapter(this, presenter.getItems(), null, this);
        trackList = findViewById(R.id.rvTrack);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setHasFixedSize(true);

        // Every state the presenter reports redraws the whole list through notifyDataSetChanged.
        presenter.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                adapter.notifyDataSetChanged();
            }});

        trackList.setAdapter(adapter);

        // Triggers the first load with a null state, after the callback is set and the adapter is
        // attached.
        presenter.onState(null);

        setupToolbar();
        setupFilter();

        // A banner ad is shown only for users without pro status.
        if(!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager()
                    .showBanner(this);
        }
    }

    @Override
    public void onTrackClick(int pos) {
        // A row tap toggles selection just like the accessory does, with no view passed.
        onAccessoryClick(null, pos);
    }

    @Override
    public void onTrackMoved(int from, int to) {

    }

    @Override
    public void onAccessoryClick(View v, int idx) {
        // The song at idx comes from presenter.getItems(), the list the adapter shows, and whether
        // the selection contains it decides between deselect and select. Afterwards Select All is
        // checked when the size of this list equals the shown item count, for example 4 of 4; the
        // filter can shrink the shown count, so 2 selected out of 2 filtered rows also checks it.
        ArrayList<Song> list = adapter.getSelectedTracks();
        if (list.contains(presenter.getItems().get(idx))) {
            adapter.deselectTrack(idx);
        }
        else {
            adapter.selectTrack(idx);
        }

        // Enable Select All if we've selected every songs.
        setSelectAllChecked(list.size() == presenter.getItems().size());
        updateToolbarVisibility();
    }

    /**
     * Without a bundle, tracks stays the empty list and trackTitle stays null, and that null is
     * later passed to the toolbar as its title.
     */
    public void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tracks = bundle.getParcelableArrayList("kTrackArr");
            trackTitle = bundle.getString("kTrackTitle");
        }
    }

    /**
     * Called from setupToolbar and after every selection change, so toolbarView and adapter must
     * both be set before it runs.
     */
    public void updateToolbarVisibility() {
        // This will enable/disable the delete action on the toolbar depending on if the user has
        // selected an item.
        if (adapter.getSelectedTracks().size() <= 0) {
            toolbarView.setItemEnabled(false, 0);
        }
        else {
            toolbarView.setItemEnabled(true, 0);
        }
    }
}
