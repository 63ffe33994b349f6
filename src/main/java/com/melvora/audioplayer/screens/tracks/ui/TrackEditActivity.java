/*
 * Screen for choosing songs to delete or to add to playlists. The song list comes from the intent
 * extra "kTrackArr" and is handed to TrackEditAdapter. The activity mirrors the adapter's
 * selection in its own selectedTracks through the SelectionListener callbacks, and uses that
 * mirror to enable the toolbar actions and the select-all indicator. The delete and add actions
 * read the adapter's own selection. Text in the filter bar drives the adapter's Filter, and the
 * sort popup reorders allTracks and hands it back to the adapter.
 */
package com.melvora.audioplayer.screens.tracks.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.element.actions.TrackActions;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.screens.dialog.DeleteSongDialog;
import com.melvora.audioplayer.screens.tracks.adapter.TrackEditAdapter;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackEditActivity extends BaseActivity implements TrackEditAdapter.SelectionListener {

    private RecyclerView recyclerView;
    private SMLToolbarView toolbarView;
    private SMLFilterView filterView;
    private TrackEditAdapter adapter;

    /**
     * Replaced by the list from the intent extras whenever any extras are present.
     */
    private ArrayList<Song> allTracks = new ArrayList<>();
    /**
     * The activity's own record of checked songs, kept apart from adapter.getSelectedTracks().
     * Toolbar enabling reads this list.
     */
    private ArrayList<Song> selectedTracks = new ArrayList<>();

    /**
     * Flipped by the select-all action and reset from the selection counts in the callbacks.
     */
    private boolean selectAllChecked = false;

    private void setSelectAllChecked(boolean enableCheckBox) {
        // Keeps the flag and the filter bar's indicator in step.
        this.selectAllChecked = enableCheckBox;
        filterView.setSelectAllChecked(1, enableCheckBox);
    }

    private void setupToolbar() {
        List<ActionItem> leftActions = new ArrayList<>();
        leftActions.add(new ActionItem(1, "Back", R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));
        leftActions.add(new ActionItem(2, "Sort", R.drawable.ic_sort, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        }));
        List<ActionItem> rightActions = new ArrayList<>();
        rightActions.add(new ActionItem(1, getString(R.string.delete), R.drawable.ic_delete, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the adapter's selection is empty.
                if (adapter.getSelectedTracks().size() > 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    DeleteSongDialog dialog = DeleteSongDialog.newInstance("This would delete the song from your device completely. Are you sure you want to proceed?");
                    dialog.setListener(new DeleteSongDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            MusicUtils.deleteTracks(TrackEditActivity.this, adapter.getSelectedTracks());
                            // The message is built before clearSelection, so it counts the deleted
                            // songs. For example, 4 checked songs give a message for 4, not 0.
                            Toast.makeText(TrackEditActivity.this, MusicUtils
                                    .getDeletedMessage(TrackEditActivity.this, adapter.getSelectedTracks().size()), Toast.LENGTH_SHORT).show();
                            adapter.clearSelection();
                            updateToolbarState();
                            TrackEditActivity.this.finish();
                        }
                    });
                    dialog.show(fm, "deleteDialog");
                }
            }
        }));
        rightActions.add(new ActionItem(2, getString(R.string.add_to_playlists), R.drawable.ic_add_to_playlist, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedTracks().size() > 0) {
                    // Passes the adapter's live selection list.
                    TrackActions.addToPlaylist(TrackEditActivity.this, adapter.getSelectedTracks());
                }
            }
        }));
        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setLeftActions(leftActions);
        toolbarConfig.setRightActions(rightActions);
        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarConfig);
        // Sets the starting state, with nothing selected yet.
        updateToolbarState();
    }

    private void setupFilter() {
        ArrayList<ActionItem> leftActions = new ArrayList<>();
        ArrayList<ActionItem> rightActions = new ArrayList<>();
        leftActions.add(new ActionItem(1, "Select All", R.drawable.ic_select_all_uncheck, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler assumes the clicked view is an ImageView and swaps its icon to
                // match the new flag.
                ImageView imageView = (ImageView) view;
                selectAllChecked = !selectAllChecked;
                if (selectAllChecked) {
                    imageView.setImageResource(R.drawable.ic_select_all_check);
                    selectAllTracks();
                } else {
                    imageView.setImageResource(R.drawable.ic_select_all_uncheck);
                    deselectAllTracks();
                }
            }
        }));
        filterView = findViewById(R.id.smlFilterView);
        filterView.setActions(leftActions, rightActions);
        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Each text change starts a new filtering pass; the rows update when
                // publishResults runs.
                adapter.getFilter().filter(text);
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rvTrack);
        // The adapter copies allTracks at this point, so loadTracks must run first.
        adapter = new TrackEditAdapter(this, allTracks, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void selectAllTracks() {
        selectedTracks.clear();
        // The activity's list takes every loaded song, while adapter.selectAll takes only the rows
        // currently shown, so under a filter the two selections can differ in size.
        selectedTracks.addAll(allTracks);
        adapter.selectAll();
        updateToolbarState();
    }

    private void deselectAllTracks() {
        selectedTracks.clear();
        adapter.clearSelection();
        updateToolbarState();
    }

    @Override
    public void onTrackSelected(int position) {
        // Looks the song up in the adapter's shown list by the callback position. The select-all
        // indicator turns on when the counts match, e.g. 10 of 10.
        selectedTracks.add(adapter.getTracks().get(position));
        setSelectAllChecked(selectedTracks.size() == allTracks.size());
        updateToolbarState();
    }

    @Override
    public void onTrackDeselected(int position) {
        // Removes the song shown at that position. The indicator is recomputed, so 9 of 10 turns
        // it off.
        selectedTracks.remove(adapter.getTracks().get(position));
        setSelectAllChecked(selectedTracks.size() == allTracks.size());
        updateToolbarState();
    }

    public void loadTracks() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, allTracks keeps its empty initial list.
        if (bundle != null) {
            this.allTracks = bundle.getParcelableArrayList("kTrackArr");
        }
    }

    public void updateToolbarState() {
        // Both actions are enabled exactly when the activity's selection is non-empty.
        if (selectedTracks.size() > 0) {
            toolbarView.setItemEnabled(true, 0);
            toolbarView.setItemEnabled(true, 1);
        } else {
            toolbarView.setItemEnabled(false, 0);
            toolbarView.setItemEnabled(false, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_edit);
        WindowUtils.setFullScreen(getWindow());
        // Order matters: tracks are read before the adapter is built, and the toolbar view exists
        // before updateToolbarState runs.
        loadTracks();
        setupRecyclerView();
        setupToolbar();
        setupFilter();

        // The banner is shown only to users who are not pro.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    public void showPopupMenu(View view) {
        // The wrapper applies the popup style to the menu.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.PopupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_sort, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // All three choices sort in ascending order. Name uses String.compareTo, duration
                // puts the shortest first, and date puts the oldest first after casting the long
                // difference to int. Any other item returns false and leaves the adapter
                // untouched.
                switch (menuItem.getItemId()) {
                    case R.id.item_name:
                        Collections.sort(allTracks, new Comparator<Song>() {
                            @Override
                            public int compare(Song song1, Song song2) {
                                return song1.title.compareTo(song2.title);
                            }
                        });
                        break;
                    case R.id.item_duration:
                        Collections.sort(allTracks, new Comparator<Song>() {
                            @Override
                            public int compare(Song song1, Song song2) {
                                return song1.duration - song2.duration;
                            }
                        });
                        break;
                    case R.id.item_date:
                        Collections.sort(allTracks, new Comparator<Song>() {
                            @Override
                            public int compare(Song song1, Song song2) {
                                return (int)(song1.dateAdded - song2.dateAdded);
                            }
                        });
                        break;
                    default:
                        return false;
                }
                // Hands the activity's own list object to the adapter, which then shows and
                // filters it directly. The adapter's selection is kept.
                adapter.setTracks(allTracks);
                return true;
            }
        });
        popup.show();
    }
}
