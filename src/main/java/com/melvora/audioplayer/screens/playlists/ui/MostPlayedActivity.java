/*
 * Shows the most played songs under a collapsing header and starts playback from them. onCreate
 * reads an optional playlist model from the intent, registers a refresh receiver, and builds the
 * toolbar and header, each with its subtitle counted from SongLoader.loadTopTracks. It then wires
 * the app bar fade and attaches a SongDetailsFragment fed by a SongSearch data source. Track taps
 * hand the data source's items to PlaybackController and open the now-playing screen. Track-change
 * broadcasts trigger a debounced refresh of the list and a compact header rebind, and onDestroy
 * releases the receiver and the handler's queue.
 */
package com.melvora.audioplayer.screens.playlists.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.element.songdetails.SongDetailsFragment;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.header.HeaderData;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.playlists.search.SongSearch;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class MostPlayedActivity extends DefaultActivity implements TrackAdapter.TrackActionListener {

    private SMLHeaderView headerView;
    private SMLToolbarView toolbarView;

    private SongSearch dataSource;
    /**
     * Package-private; the refresh runnable checks it for null before using it.
     */
    SongDetailsFragment songFragment;

    // Models
    private Album playlist;

    // Stoppable handler
    private Handler handler = new Handler();

    /**
     * Broadcast receiver to refresh the contents of this screen
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (handler == null)
                return;

            // Clearing queued callbacks before posting collapses a burst of broadcasts into one
            // refresh 200 ms after the last one; three broadcasts 50 ms apart give a single
            // refresh.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (songFragment != null) {
                        songFragment.refresh();
                        refreshHeader();
                    }
                }
            }, 200);
        }
    };

    private void setupToolbar() {
        List<ActionItem> leftItems = new ArrayList<>();
        ActionItem backItem = new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftItems.add(backItem);

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setTitle(getString(R.string.most_played));
        // The count comes from a fresh loadTopTracks query, separate from the list the fragment
        // shows; setupHeader and refreshHeader run the same query again.
        toolbarConfig.setSubTitle(MusicUtils.getTrackCountString(this, SongLoader.loadTopTracks(this).size()));
        toolbarConfig.setLeftActions(leftItems);

        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarConfig);

    }

    private void setupHeader() {
        HeaderData headerData = new HeaderData();
        headerData.setTitle(getString(R.string.most_played));
        headerData.setSubtitle(MusicUtils.getTrackCountString(this, SongLoader.loadTopTracks(this).size()));
        // Artwork comes from the playlist field, which is only assigned when the intent has
        // extras.
        headerData.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());
        headerView = findViewById(R.id.smlHeaderView);
        headerView.bindFull(headerData);
    }

    private void setupAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // progress is the offset divided by the scroll range less half the toolbar height.
                // With a range of 400 and a toolbar 112 tall, the divisor is 344, so at offset 172
                // the header gets 0.5 and the toolbar gets -0.25. The toolbar's value only passes
                // zero after progress passes 0.75.
                int offset = Math.abs(verticalOffset);
                int totalRange = appBarLayout.getTotalScrollRange();
                float progress = (float) offset / (float) (totalRange - toolbarView.getHeight()/2);
                headerView.setAlphaAnimation(progress);
                toolbarView.setAlphaAnimation(progress - 0.75f);
            }
        });
    }

    @Override
    public void onTrackClick(int position) {
        // The flag is true only when the controller reports shuffle mode 1; play gets the data
        // source's current items, the tapped index, and the screen title as the queue name.
        boolean keepShuffleMode = PlaybackController.getInstance().getShuffleMode() == 1;

        PlaybackController.getInstance().play(dataSource.getItems(), position, keepShuffleMode, getString(R.string.most_played));
        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));

        // Exceptions from the ad call chain are caught and ignored, so they cannot undo the
        // playback and navigation already started above.
        try {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7771);
        } catch (Exception e) {}
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onTrackLongClick(int position) {

    }

    @Override
    public void onAccessoryClick(View v, int position) {
        // position indexes dataSource.getItems(). Both branches hide item_remove; kind 0 also
        // hides the ringtone item and uses show, and other kinds go through showWithRemove with
        // the playlist.
        Song currentTrack = dataSource.getItems().get(position);
        if (currentTrack.kind == 0) {
            TrackPopupMenu.create(this, v)
                    .hideItem(R.id.item_remove)
                    .hideItem(R.id.item_set_ringtone)
                    .show(currentTrack);
        } else {
            TrackPopupMenu.create(this, v)
                    .hideItem(R.id.item_remove)
                    .showWithRemove(currentTrack, playlist);
        }
    }

    // Refresh Header UI
    public void refreshHeader() {
        // Re-runs the top-tracks query for a new count and binds the header in compact form,
        // unlike setupHeader's full bind; the toolbar subtitle is not updated here.
        HeaderData headerData = new HeaderData();
        headerData.setTitle(getString(R.string.most_played));
        headerData.setSubtitle(MusicUtils.getTrackCountString(this, SongLoader.loadTopTracks(this).size()));
        headerData.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());
        headerView.bindCompact(headerData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_played);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            playlist = extras.getParcelable("EXTRAS_PLAYLIST_MODEL");
        }

        // Register receiver for refresh
        ReceiverUtils.registerReceiver(this, refreshReceiver, "Intent.database.action.TrackChanged");
        WindowUtils.setFullScreen(getWindow());

        // The toolbar and header are set up before the app bar listener, whose callback reads both
        // toolbarView and headerView.
        setupToolbar();
        setupHeader();
        setupAppBarListener();

        dataSource = new SongSearch(this);
        songFragment = SongDetailsFragment.newInstance(dataSource, this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.songFragment, songFragment);
        // commitAllowingStateLoss does not throw when the activity's state has already been saved.
        ft.commitAllowingStateLoss();

        // Loads the list once at start; later loads come only from the receiver's delayed
        // runnable.
        songFragment.refresh();

        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister receiver and drop a refresh still pending
        ReceiverUtils.unregisterReceiver(this, refreshReceiver);
        handler.removeCallbacksAndMessages(null);
    }
}
