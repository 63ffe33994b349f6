/*
 * Shows the playlists screen: a collapsing header with three built-in playlists (recently added,
 * recently played, most played) showing track counts and artwork, a filter bar with text filtering
 * and a sort menu, and a list of user playlists supplied by an ItemLoader (an AlbumSearch).
 * onCreate builds the three built-in Album entries and creates the loader before any view exists.
 * onCreateView inflates the layout, registers a change receiver, wires the toolbar, header, app
 * bar, filter and list, and finally installs the loader callback that refreshes the adapter and
 * the edit action. Change broadcasts are debounced on a Handler and then re-run the loader state
 * and the header update. onDestroyView unregisters the receiver and drops pending callbacks.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.filter.SMLFilterView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.screens.playlists.search.AlbumSearch;
import com.melvora.audioplayer.screens.playlists.adapter.ItemListAdapter;
import com.melvora.audioplayer.screens.setting.ui.SettingActivity;
import com.melvora.audioplayer.util.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the Playlist Screen
 */
public class PlaylistsFragment extends Fragment {

    /**
     * The three header rows for the built-in playlists; they fade out as the app bar collapses.
     */
    private RelativeLayout recentlyAddedItem, recentlyPlayedItem, mostPlayedItem;
    private LinearLayout topPlaylistLayout;
    private RecyclerView playlistRecyclerView;
    private ImageView playlistCreateImage, recentlyAddedImage, recentlyPlayedImage, mostPlayedImage;
    private TextView recentlyAddedDescription, recentlyPlayedDescription, mostPlayedDescription;
    private ItemListAdapter playlistAdapter;
    AnalyticsHelper analytics;
    /**
     * Square thumbnail size in pixels, computed once in onCreate and applied to the three header
     * images in setupTopPlaylist.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;

    private SMLToolbarView toolbarView;
    private SMLFilterView filterView;

    /**
     * Filled in onCreate in a fixed order that other methods index into: 0 is recently added, 1 is
     * recently played, 2 is most played.
     */
    private ArrayList<Album> defaultPlaylists = new ArrayList<>();

    /**
     * Owns the playlist list; the adapter is built directly on the list returned by getItems, so
     * notifyDataSetChanged shows whatever the loader currently holds.
     */
    private ItemLoader playlistSorter;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();

    //broadcast receiver to listen any changes on external action taken
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) return;
            // Dropping any pending refresh before posting a new one debounces bursts: three
            // broadcasts arriving 50 ms apart lead to a single refresh, 200 ms after the last one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPlaylists();
                    updateHeaderContent();
                }
            }, 200);

        }
    };


    /**
     * Takes the collapse fraction from onOffsetChanged and inverts it, so 0 leaves the rows fully
     * opaque and 1 makes them fully transparent.
     */
    private void setItemsAlpha(float alpha) {
        recentlyPlayedItem.setAlpha(1 - alpha);
        recentlyAddedItem.setAlpha(1 - alpha);
        mostPlayedItem.setAlpha(1 - alpha);
    }


    /**
     * Set up basic SML Toolbar
     * */
    private void setupToolbar(View root) {
        // The edit action is added first; updateEmptyState enables or disables toolbar item 0
        // depending on whether any playlists exist.
        List<ActionItem> rightActions = new ArrayList<>();
        rightActions.add(new ActionItem(1,getString(R.string.edit), R.drawable.ic_edit, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylistEdit();
            }
        }));
        rightActions.add(new ActionItem(2,getString(R.string.setting), R.drawable.ic_settings, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        }));

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setTitle(getString(R.string.playlists));
        toolbarConfig.setRightActions(rightActions);

        toolbarView = root.findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarConfig);

        // Reads playlistSorter, which relies on onCreate having created the loader before
        // onCreateView calls this method.
        updateEmptyState();
    }

    private void setupFilter(View root) {

        ArrayList<ActionItem> rightActions = new ArrayList<>();
        rightActions.add(new ActionItem(1, "Sort", R.drawable.ic_sort, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(v);
            }
        }));

        filterView = root.findViewById(R.id.smlFilterView);

        filterView.setActions(rightActions,null);

        filterView.setTextChangedListener(new SMLFilterView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String newText) {
                // Filter text is handed to the loader; updated results come back through the
                // StateCallback set at the end of onCreateView.
                if (playlistSorter!=null){
                    playlistSorter.onMessage(newText);
                }

            }
        });

    }

    /**
     * Update the total number of songs information inside
     * the three default playlists below the toolbar
     * */
    private void updateHeaderContent() {
        // Each count loads the full song list and uses only its size.
        recentlyPlayedDescription.setText(MusicUtils.getTrackCountString(getContext(), SongLoader.loadRecentSongs(getContext()).size()));
        recentlyAddedDescription.setText(MusicUtils.getTrackCountString(getContext(),  SongLoader.loadRecentlyAdded(getContext()).size()));
        mostPlayedDescription.setText(MusicUtils.getTrackCountString(getContext(), SongLoader.loadTopTracks(getContext()).size()));


        // The indices follow the order set in onCreate: 1 for recently played, 0 for recently
        // added, 2 for most played; each image shows the placeholder until Picasso delivers the
        // artwork.
        Picasso.get().load(MusicUtils.getPlaylistArtworkUri(getContext(), defaultPlaylists.get(1))).placeholder(R.drawable.artwork_playlist_default).into(recentlyPlayedImage);
        Picasso.get().load(MusicUtils.getPlaylistArtworkUri(getContext(), defaultPlaylists.get(0))).placeholder(R.drawable.artwork_playlist_default).into(recentlyAddedImage);
        Picasso.get().load(MusicUtils.getPlaylistArtworkUri(getContext(), defaultPlaylists.get(2))).placeholder(R.drawable.artwork_playlist_default).into(mostPlayedImage);


    }

    private void setupAppBar(View root) {
        final AppBarLayout appBarLayout = root.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolbarHeight = toolbarView.getHeight();
                // The fade completes once the header has collapsed down to the toolbar's height;
                // for example, with a scroll range of 600 px and a 150 px toolbar the divisor is
                // 450, so an offset of -225 gives alpha 0.5.
                float alpha = (float) Math.abs(verticalOffset) / (appBarLayout.getTotalScrollRange() - toolbarHeight);
                setItemsAlpha(alpha);
            }
        });
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one, so only one
     * create dialog is open; adding the transaction to the back stack lets Back dismiss it.
     */
    private void showCreateDialog() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(CreatePlaylistDialog.class.getName());
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // Create and show the dialog
        CreatePlaylistDialog newFragment = CreatePlaylistDialog.newInstance(getContext());
        newFragment.show(transaction, CreatePlaylistDialog.class.getName());
    }

    private void setupTopPlaylist(View root) {
        topPlaylistLayout = root.findViewById(R.id.topPlaylist);

        // The cast requires the header to sit directly inside a CollapsingToolbarLayout; the top
        // margin becomes the status bar height plus 8dp so the rows start below the status bar.
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) topPlaylistLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, ScreenUtils.getStatusBarHeight(getContext())
                + getResources().getDimensionPixelSize(R.dimen.space_8dp), layoutParams.rightMargin, layoutParams.bottomMargin);
        topPlaylistLayout.setLayoutParams(layoutParams);

        recentlyPlayedItem = root.findViewById(R.id.itemRecentlyPlayed);
        recentlyAddedItem = root.findViewById(R.id.itemRecentlyAdded);
        mostPlayedItem = root.findViewById(R.id.itemMostPlayed);

        recentlyPlayedImage = root.findViewById(R.id.ivRecentlyPlayed);
        recentlyAddedImage = root.findViewById(R.id.ivRecentlyAdded);
        mostPlayedImage = root.findViewById(R.id.ivMostPlayed);

        recentlyPlayedDescription = root.findViewById(R.id.tvRecentlyPlayedDescription);
        recentlyAddedDescription = root.findViewById(R.id.tvRecentlyAddedDescription);
        mostPlayedDescription = root.findViewById(R.id.tvMostPlayedDescription);

        // Each header image is forced to the square size computed in onCreate, so all three
        // thumbnails match.
        ViewGroup.LayoutParams lp = recentlyPlayedImage.getLayoutParams();
        lp.width = thumbnailWidth;
        lp.height = thumbnailHeight;
        recentlyPlayedImage.setLayoutParams(lp);

        lp = recentlyAddedImage.getLayoutParams();
        lp.width = thumbnailWidth;
        lp.height = thumbnailHeight;
        recentlyAddedImage.setLayoutParams(lp);

        lp = mostPlayedImage.getLayoutParams();
        lp.width = thumbnailWidth;
        lp.height = thumbnailHeight;
        mostPlayedImage.setLayoutParams(lp);

        recentlyPlayedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Album at index 1 is passed to the detail activity under the same extra key
                // used by the other two header rows.
                if (defaultPlaylists.get(1) != null) {
                    Intent intent = new Intent(getContext(), RecentlyPlayedActivity.class);
                    intent.putExtra("EXTRAS_PLAYLIST_MODEL", defaultPlaylists.get(1));
                    getContext().startActivity(intent);
                }
            }
        });

        recentlyAddedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defaultPlaylists.get(0) != null) {
                    Intent intent = new Intent(getContext(), RecentlyAddedActivity.class);
                    intent.putExtra("EXTRAS_PLAYLIST_MODEL", defaultPlaylists.get(0));
                    getContext().startActivity(intent);
                }
            }
        });

        mostPlayedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defaultPlaylists.get(2) != null) {
                    Intent intent = new Intent(getContext(), MostPlayedActivity.class);
                    intent.putExtra("EXTRAS_PLAYLIST_MODEL", defaultPlaylists.get(2));
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * Start {@link PlaylistEditActivity}
     */
    private void openPlaylistEdit() {
        final Intent intent = new Intent(getContext(), PlaylistEditActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Inflate the sort menu and show it below the given {@code View}
     * @param view The clicked sort action in the filter bar
     * */
    private void showSortMenu(View view) {
        // Wrapping the context applies the popup style to the menu.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);

        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_sort, popupMenu.getMenu());
        // The third entry of the shared sort menu is hidden on this screen, leaving name and date
        // sorting.
        popupMenu.getMenu().getItem(2).setVisible(false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Sorting by name switches the loader to SORT_BY_NAME and sorting by date to
                // SORT_BY_DATE. Every branch returns false.
                switch (item.getItemId()) {
                    case R.id.item_name:
                        if (playlistSorter == null) return false;
                        playlistSorter.setMode(ItemLoader.SORT_BY_NAME);
                        break;
                    case R.id.item_date:
                        if (playlistSorter == null) return false;
                        playlistSorter.setMode(ItemLoader.SORT_BY_DATE);
                        break;
                    default:
                        return false;
                }

                return false;
            }
        });

        popupMenu.show();
    }


    /**
     * Start {@link SettingActivity}
     */
    private void openSettings() {
        // The intent is built with the application context and carries FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(getContext().getApplicationContext(), SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The ad unit is shown only for users without pro status, and any exception from the ad
        // call is swallowed so opening settings is unaffected.
        if(!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro())
        try {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7777);
        }catch (Exception e){}
    }


    /**
     * Re-apply the current state of {@link #playlistSorter}
     */
    public void refreshPlaylists(){
        // Feeds the loader's own current state back into onState; results arrive through the
        // callback installed in onCreateView, which refreshes the list and the edit action.
        if (playlistSorter!=null){
            playlistSorter.onState(playlistSorter.getState());
        }
    }

    public void updateEmptyState(){
        // With no playlists the edit action (toolbar item 0) is disabled; it is re-enabled as soon
        // as the loader holds at least one item.
        if (playlistSorter.getItems().size()<=0){
            toolbarView.setItemEnabled(false,0);
        }else {
            toolbarView.setItemEnabled(true,0);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three thumbnails share the screen width after subtracting three 16dp spaces; for
        // example, a 1080 px screen with 16dp equal to 48 px gives (1080 - 144) / 3 = 312 px.
        thumbnailWidth = thumbnailHeight = (ScreenUtils.getScreenWidth(getContext())
                - 3 * getResources().getDimensionPixelSize(R.dimen.space_16dp)) / 3;


        // The negative ids -1, -2 and -3 set the built-in entries apart, and the add order fixes
        // the indices used by the header code.
        defaultPlaylists.add(new Album(
                -1L,
                getString(R.string.recently_added),
                0,
                0L));
        defaultPlaylists.add(new Album(
                -2L,
                getString(R.string.recently_played),
                0,
                0L));
        defaultPlaylists.add(new Album(
                -3L,
                getString(R.string.most_played),
                0,
                0L));

        // The loader is created here, before any view, so refreshPlaylists runs without a
        // callback; the adapter is updated only after onCreateView installs one.
        playlistSorter = new AlbumSearch(getContext());
        refreshPlaylists();


        // The analytics helper is created only once and reused if the fragment is created again.
        if (analytics==null) analytics = new AnalyticsHelper(getContext());
        analytics.trackScreen(getActivity(),this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {
        View root = inflater.inflate(R.layout.fragment_playlist,
                container, false);

        // Registration happens on every view creation and is paired with the unregistration in
        // onDestroyView, so a recreated view does not leave an extra receiver behind.
        ReceiverUtils.registerReceiver(getContext(), changeReceiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.PlaylistChanged",
                "Intent.database.action.PlaylistDetailChanged");

        setupToolbar(root);
        setupTopPlaylist(root);
        setupAppBar(root);

        setupFilter(root);

        playlistCreateImage = root.findViewById(R.id.ivPlaylistCreate);
        playlistCreateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });

        if (playlistSorter==null) return null;
        // The adapter gets a separate layout for the empty case alongside the normal row layout.
        playlistAdapter = new ItemListAdapter(getActivity().getApplicationContext(),
                playlistSorter.getItems(),
                R.layout.layout_playlist_item,
                R.layout.layout_playlist_empty);
        playlistRecyclerView = root.findViewById(R.id.rvPlaylists);
        playlistRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        playlistRecyclerView.setAdapter(playlistAdapter);

        playlistRecyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(),
                playlistRecyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are handled only when the loader holds items; the position indexes the
                // loader's list and the item is cast to Parcelable to travel under the "kPlaylist"
                // key.
                if (playlistSorter.getItems().size() > 0) {
                    final List playlists = playlistSorter.getItems();
                    final Intent intent = new Intent(getActivity(), PlaylistDetailActivity.class);
                    intent.putExtra("kPlaylist", (Parcelable) playlists.get(position));
                    startActivity(intent);

                    try {
                        // Any exception from the ad call is swallowed so it cannot break the
                        // navigation that was already started.
                        LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7773);
                    }catch (Exception e){}
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Installed last because the callback uses playlistAdapter, which exists only from this
        // point on.
        playlistSorter.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                playlistAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });

        return root;
    }

    /*REMOVE BROADCAST RECEIVER WHEN THE VIEW IS DESTROYED*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; removing pending handler work keeps a
        // debounced refresh from running against views that have been destroyed.
        ReceiverUtils.unregisterReceiver(getContext(), changeReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes counts and artwork on every resume, since playback or library changes may have
        // happened while the screen was hidden.
        updateHeaderContent();
    }

}
