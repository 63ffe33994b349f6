/*
 * Shows the songs of an ItemLoader in a RecyclerView and lets a filter bar drive that loader.
 * Typed text goes to onMessage, a sort choice goes to setMode and is saved under the preference
 * key SORT, and play or shuffle start PlaybackController with the loader's items and open
 * NowPlayingActivity. The loader and item listener come only from the static factories, and
 * onCreateView returns no view when the loader is missing. Each state the loader reports refreshes
 * the adapter, and a saved sort order is applied whenever the view is built.
 */
package com.melvora.audioplayer.element.songdetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.libs.recycler.EdgeSpacingDecoration;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.util.DimenUtils;
import com.melvora.audioplayer.util.Preferences;

import java.util.ArrayList;

/**
 * Track list with a filter bar, a sort menu and play/shuffle actions.
 */
public class SongDetailsFragment extends Fragment {
    /**
     * Supplies the items and takes filter text and sort mode; stays null when the fragment was not
     * made through a factory.
     */
    private ItemLoader dataSource;
    private TrackAdapter.TrackActionListener itemListener;
    private TrackAdapter adapter;
    private RecyclerView recyclerView;
    private SMLFilterView filterView;
    /**
     * Initial filter from newInstanceWithFilter, placed in the search box and also sent straight
     * to the loader.
     */
    private String filterText;
    private AnalyticsHelper analyticsHelper;

    public static SongDetailsFragment newInstance(ItemLoader dataSource, TrackAdapter.TrackActionListener itemListener) {
        SongDetailsFragment songDetailsFragment = new SongDetailsFragment();
        songDetailsFragment.dataSource = dataSource;
        songDetailsFragment.itemListener = itemListener;
        return songDetailsFragment;
    }

    public static SongDetailsFragment newInstanceWithFilter(ItemLoader dataSource, TrackAdapter.TrackActionListener itemListener, String filter) {
        SongDetailsFragment songDetailsFragment = new SongDetailsFragment();
        songDetailsFragment.dataSource = dataSource;
        songDetailsFragment.itemListener = itemListener;
        songDetailsFragment.filterText = filter;
        return songDetailsFragment;
    }

    private void setupFilter(View rootView) {
        ArrayList<ActionItem> actions = new ArrayList<>();

        // The Sort action opens the sort popup anchored to the tapped view.
        actions.add(new ActionItem(1, "Sort", R.drawable.ic_sort, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
            showSortMenu(view);
            }
            }));


            ArrayList<ActionItem> actionPlay = new ArrayList<>();
        actionPlay.add(new ActionItem(1, "Shuffle", R.drawable.ic_play_shuffle, true, new ActionItem.OnItemClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty list nothing happens, so the player screen never opens with
                    // nothing queued.
                    if (dataSource.getItems().size() > 0) {
                        // Starts at index 0 with the flag true for shuffle; the Play action below
                        // passes false.
                        PlaybackController.getInstance().play(dataSource.getItems(), 0, true, "Tracks");
                        Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }));

            actionPlay.add(new ActionItem(2, "Play", R.drawable.ic_play_repeat, true, new ActionItem.OnItemClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataSource.getItems().size() > 0) {
                        PlaybackController.getInstance().play(dataSource.getItems(), 0, false, "Tracks");
                        Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }));

            // The filter view is looked up here, inside the root view passed from onCreateView,
            // before its actions are set.
            filterView = rootView.findViewById(R.id.smlFilterView);
            filterView.setActions(actions, actionPlay);

            filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
                @Override
                public void onTextChanged(String text) {
            // Every text change is forwarded to the loader, which does the filtering.
            if (dataSource != null) dataSource.onMessage(text);
        }
    });

    // Blank or whitespace-only filter text is not put into the search box.
    if (filterText != null && filterText.trim().length() > 0) filterView.setTextSearch(filterText);
}

    private void showSortMenu(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_sort, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Menu ids map to loader mode constants: name to SORT_BY_NAME, date to SORT_BY_DATE,
                // duration to SORT_BY_DURATION.
                int sort;
                // Each known id sets the loader's mode and picks the value to save; an unknown id
                // returns before anything is saved.
                switch (item.getItemId()) {
                    case R.id.item_name:
                        if (null!=dataSource)
                            dataSource.setMode(ItemLoader.SORT_BY_NAME);
                        sort = ItemLoader.SORT_BY_NAME;
                        break;
                    case R.id.item_date:
                        if (null!=dataSource)
                            dataSource.setMode(ItemLoader.SORT_BY_DATE);
                        sort = ItemLoader.SORT_BY_DATE;
                        break;
                    case R.id.item_duration:
                        if (null!=dataSource)
                            dataSource.setMode(ItemLoader.SORT_BY_DURATION);
                        sort = ItemLoader.SORT_BY_DURATION;
                        break;
                    default:
                        return false;
                }
                // onCreateView reads this value back, so a rebuilt view starts in the last chosen
                // order.
                Preferences.putInt("SORT",sort);
                return false;
            }

        });
        popupMenu.show();
    }


    public void refresh() {
        // Re-delivers the loader's current state, which through the callback set in onCreateView
        // makes the adapter redraw.
        if (null != dataSource) dataSource.onState(dataSource.getState());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created once and then reused if onCreate runs again on the same instance.
        if (null == analyticsHelper) analyticsHelper = new AnalyticsHelper(getContext());

        analyticsHelper.trackScreen(getActivity(), SongDetailsFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_songdetails_fragment, container, false);

        // The layout is inflated but discarded when there is no loader, so the fragment shows no
        // view.
        if (null == dataSource) return null;

        setupFilter(rootView);
        // The adapter is built over the list the loader returns now; the state callback below
        // keeps the display in step.
        adapter = new TrackAdapter(getActivity().getApplicationContext(), dataSource.getItems(), R.layout.layout_track_item, R.layout.layout_track_empty);
        adapter.setItemListener(itemListener);
        recyclerView = rootView.findViewById(R.id.rvTrack);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // 78 dp is converted to pixels for the screen density before being given to the
        // decoration.
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, DimenUtils.dpToPx(getContext(), 78)));

        // The callback is set only after the adapter exists, because it calls notifyDataSetChanged
        // on it.
        dataSource.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                adapter.notifyDataSetChanged();
            }
        });

        // The initial filter is sent to the loader here as well as being placed in the filter view
        // by setupFilter.
        if (filterText != null && filterText.trim().length() > 0) {
            if (null != dataSource) dataSource.onMessage(filterText);
        }

        // -123 marks that no sort order has been saved yet
        int sort = Preferences.getInt("SORT", -123);

        // A saved order overrides the loader's mode; for example, after choosing duration, SORT
        // holds SORT_BY_DURATION and the next view starts sorted by duration.
        if (sort!=-123){
            dataSource.setMode(sort);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
