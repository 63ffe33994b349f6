/*
 * Shows the recently played tracks under a collapsing header, with a toolbar that fades in as the
 * header collapses. onCreate reads the playlist model from the intent extras and registers for
 * recent-store and track-change broadcasts. It then builds the toolbar and header and hosts a
 * SongDetailsFragment fed by a GenreSearch presenter. Broadcasts are merged through a shared
 * Handler into a single fragment refresh plus a compact header rebind. Tapping a track plays the
 * presenter's items and opens the now playing screen, and onDestroy drops any pending refresh.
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
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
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
import com.melvora.audioplayer.screens.playlists.search.GenreSearch;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayedActivity extends DefaultActivity implements TrackAdapter.TrackActionListener {
    private Album playlist;
    private GenreSearch presenter;

    private SMLHeaderView header;
    private SMLToolbarView toolbar;

    SongDetailsFragment songFragment;

    private Handler handler = new Handler();
    private BroadcastReceiver recentChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) {
                return;
            }
            // Collapse bursts of change broadcasts into a single refresh
            handler.removeCallbacksAndMessages(null);
            // Each broadcast cancels any refresh still pending and schedules a new one 200 ms
            // later. For example, three broadcasts 50 ms apart produce one refresh, 200 ms after
            // the last broadcast.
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
        List<ActionItem> items = new ArrayList<>();

        items.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));

        ToolbarConfig config = new ToolbarConfig();
        config.setTitle(getString(R.string.recently_played));
        // The count comes from loading the recent songs list again. setupHeader and refreshHeader
        // do the same, so each figure reflects the store at the moment of the call.
        config.setSubTitle(MusicUtils.getTrackCountString(this, SongLoader.loadRecentSongs(this).size()));
                config.setLeftActions(items);

        toolbar = findViewById(R.id.smlToolbarView);
        toolbar.applyConfig(config);
    }

    private void setupHeader() {
        HeaderData data = new HeaderData();
        data.setTitle(getString(R.string.recently_played));
        data.setSubtitle(MusicUtils.getTrackCountString(this, SongLoader.loadRecentSongs(this).size()));
        data.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());

        header = findViewById(R.id.smlHeaderView);
        header.bindFull(data);
    }

    private void setupAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Cross-fade the header out and the toolbar in as the app bar collapses
                float ratio = Math.abs(verticalOffset) / (float) (appBarLayout.getTotalScrollRange() - toolbar.getHeight() / 2);
                header.setAlphaAnimation(ratio);
                toolbar.setAlphaAnimation(ratio - .75f);
            }
        });
    }

    @Override
    public void onTrackClick(final int pos) {
        // Shuffle counts as on only when the controller's mode equals 1. The queue is the
        // presenter's current item list, started at the tapped position and labelled with the
        // recently played title.
        boolean isShuffle = PlaybackController.getInstance().getShuffleMode() == 1;
        PlaybackController.getInstance().play(presenter.getItems(), pos, isShuffle, getString(R.string.recently_played));
        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));

        try {
            // Any exception in this ad chain is caught and ignored, so it cannot affect the
            // playback and screen change already started above.
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7771);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onAccessoryClick(View menuItem, int pos) {
        // pos indexes the same presenter list that onTrackClick passes to playback.
        Song audioFile = presenter.getItems().get(pos);

        // Tracks of kind 0 get a menu without remove or ringtone. Other tracks get the remove
        // variant bound to this playlist, which drops the track from the recently played store.
        if (audioFile.kind == 0) {
            TrackPopupMenu.create(this, menuItem).hideItem(R.id.item_remove).hideItem(R.id.item_set_ringtone).show(audioFile);
        } else {
            TrackPopupMenu.create(this, menuItem).showWithRemove(audioFile, playlist);
        }
    }

    @Override
    public void onTrackLongClick(final int pos) {

    }

    /**
     * setupHeader binds the full header once at creation. This method rebuilds the same data after
     * a change broadcast and binds it in compact form.
     */
    public void refreshHeader() {
        HeaderData data = new HeaderData();
        data.setTitle(getString(R.string.recently_played));
        data.setSubtitle(MusicUtils.getTrackCountString(this, SongLoader.loadRecentSongs(this).size()));
        data.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());

        header.bindCompact(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_played);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            playlist = extras.getParcelable("EXTRAS_PLAYLIST_MODEL");
        }

        ReceiverUtils.registerReceiver(this, recentChangeReceiver, "Intent.database.action.RecentStoreChanged", "Intent.database.action.TrackChanged");

        WindowUtils.setFullScreen(getWindow());

        setupToolbar();
        setupHeader();
        // This must run after setupToolbar and setupHeader, because the listener reads the toolbar
        // and header fields those methods assign.
        setupAppBarListener();

        // The fragment, onTrackClick and onAccessoryClick all use this one presenter object, so
        // the list shown is the list played.
        presenter = new GenreSearch(this);
        songFragment = SongDetailsFragment.newInstance(presenter, this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.songFragment, songFragment);
        ft.commitAllowingStateLoss();
        songFragment.refresh();

        if (!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ReceiverUtils.unregisterReceiver(this, recentChangeReceiver);
        // Clearing pending callbacks stops a refresh scheduled by a late broadcast from running
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
