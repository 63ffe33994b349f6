/*
 * Shows one playlist's songs under a collapsing header, with actions to rename the playlist, open
 * a detail editor, play a track or open a per-track menu. The playlist arrives as the "kPlaylist"
 * extra, and without it the screen finishes at once. An AlbumSongSearch over that playlist feeds a
 * SongDetailsFragment, and the toolbar and header take the playlist's name and song count. Track,
 * playlist and playlist-detail broadcasts schedule a debounced refresh. The refresh reloads the
 * list, then either re-queries the playlist and updates the header and toolbar, or finishes the
 * screen when the list is empty.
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
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.library.PlaylistQueries;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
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
import com.melvora.audioplayer.screens.playlists.search.AlbumSongSearch;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailActivity extends PlayerActivity implements TrackAdapter.TrackActionListener {

    private SMLHeaderView headerView;
    private SMLToolbarView toolbarView;

    /**
     * Holds the playlist's songs; updateToolbarActions and the refresh runnable both read its item
     * count.
     */
    private AlbumSongSearch dataSource;
    private SongDetailsFragment songFragment;

    // Models
    private Album playlist;

    // Stoppable handler
    private Handler handler = new Handler();

    private void setupToolbar() {
        // Setup toolbar
        List<ActionItem> leftItems = new ArrayList<>();
        ActionItem backItem = new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        leftItems.add(backItem);
        List<ActionItem> rightItems = new ArrayList<>();

        // Action id 0 opens a rename dialog for the current playlist.
        ActionItem editItem = new ActionItem(0, getString(R.string.edit), R.drawable.ic_edit_name,true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                EditPlaylistDialog dialog = EditPlaylistDialog.newInstance(playlist);
                dialog.setListener(new EditPlaylistDialog.PlaylistNameListener() {
                    @Override
                    public void onNameEntered(String name) {
                        // Null, empty or all-space names such as "  " are ignored, and the
                        // playlist keeps its name.
                        if (name != null && name.trim().length() > 0) {
                            MusicUtils.renamePlaylist(PlaylistDetailActivity.this, playlist, name);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "editDialog");
            }
        });
        rightItems.add(editItem);

        // Action id 1 opens the detail editor, passing the current playlist under the same
        // "kPlaylist" key this screen reads.
        ActionItem editDetailItem = new ActionItem(1, getString(R.string.edit), R.drawable.ic_edit, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaylistDetailActivity.this, PlaylistDetailEditActivity.class);
                intent.putExtra("kPlaylist", playlist);
                startActivity(intent);
            }
        });
        rightItems.add(editDetailItem);

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setTitle(playlist.name);
        toolbarConfig.setSubTitle(MusicUtils.getTrackCountString(this, playlist.songCount));
        toolbarConfig.setLeftActions(leftItems);
        toolbarConfig.setRightActions(rightItems);

        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarConfig);

        // Needs both toolbarView, assigned just above, and dataSource, which onCreate creates
        // before calling setupToolbar.
        updateToolbarActions();
    }

    private void setupHeader() {
        HeaderData headerData = new HeaderData();
        headerData.setTitle(playlist.name);
        headerData.setSubtitle(MusicUtils.getTrackCountString(this, playlist.songCount));
        headerData.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());
        headerView = findViewById(R.id.smlHeaderView);
        headerView.bindFull(headerData);
    }

    private void setupAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int offset = Math.abs(verticalOffset);
                int totalRange = appBarLayout.getTotalScrollRange();
                // The divisor is the scroll range less half the toolbar height; for example, a
                // range of 400 and a height of 112 give 344. The toolbar's value trails the
                // header's by 0.75, so it stays below zero until progress passes 0.75.
                float progress = (float) offset / (float) (totalRange - toolbarView.getHeight()/2);
                headerView.setAlphaAnimation(progress);
                toolbarView.setAlphaAnimation(progress - 0.75f);
            }
        });
    }

    private void reloadPlaylist() {
        // Re-queries by id so the name, count and artwork follow the stored data. The toolbar gets
        // its title and subtitle set directly, and the header gets a compact bind.
        playlist = PlaylistQueries.getPlaylistById(getApplicationContext(), false, playlist.id);
        toolbarView.setTitle(playlist.name);
        toolbarView.setSubTitle(MusicUtils.getTrackCountString(this, playlist.songCount));
        HeaderData headerData = new HeaderData();
        headerData.setTitle(playlist.name);
        headerData.setSubtitle(MusicUtils.getTrackCountString(this, playlist.songCount));
        headerData.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());
        headerView.bindCompact(headerData);
    }

    @Override
    public void onTrackClick(int position) {
        // Shuffle is kept only when the controller reports mode 1, and the playlist name becomes
        // the queue name.
        boolean keepShuffleMode = PlaybackController.getInstance().getShuffleMode() == 1;

        PlaybackController.getInstance().play(dataSource.getItems(), position, keepShuffleMode, playlist.name);
        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));

        // Any exception from the ad call chain is swallowed after playback has already started.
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
        // Both branches call showWithRemove with this playlist; tracks with kind 0 also have the
        // ringtone item hidden.
        Song currentTrack = dataSource.getItems().get(position);

        if (currentTrack.kind == 0) {
            TrackPopupMenu.create(this, v)
                    .hideItem(R.id.item_set_ringtone)
                    .showWithRemove(currentTrack, playlist);
        } else {
            TrackPopupMenu.create(this, v).showWithRemove(currentTrack, playlist);
        }
    }

    public void updateToolbarActions() {
        // The item at index 1 is enabled only while the list holds at least one song.
        if (dataSource.getItems().size() <= 0) {
            toolbarView.setItemEnabled(false, 1);
        } else {
            toolbarView.setItemEnabled(true, 1);
        }
    }

    /**
     * Broadcast receiver to refresh the contents of this screen
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (handler == null)
                return;

            // Pending refreshes are dropped before posting, so a burst of broadcasts produces one
            // refresh 200 ms after the last one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (songFragment != null) {
                        songFragment.refresh();
                        // The item count is read right after refresh. When it is empty, for
                        // example after removing the last song, the screen closes instead of
                        // re-querying the playlist.
                        if (dataSource.getItems().size() > 0) {
                            reloadPlaylist();
                            updateToolbarActions();
                        } else {
                            finish();
                        }
                    }
                }
            }, 200);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);

        if (getIntent().getExtras() != null) {
            playlist = getIntent().getParcelableExtra("kPlaylist");
        }
        // Safety check: nothing below can run without a playlist.
        if (playlist == null) {
            finish();
            return;
        }

        // Registered only after the playlist check passes; each of these actions schedules the
        // debounced refresh.
        ReceiverUtils.registerReceiver(this, refreshReceiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.PlaylistChanged",
                "Intent.database.action.PlaylistDetailChanged");
        WindowUtils.setFullScreen(getWindow());

        // dataSource must exist before setupToolbar, because updateToolbarActions reads its items.
        dataSource = new AlbumSongSearch(this, playlist);
        songFragment = SongDetailsFragment.newInstance(dataSource, this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.songFragment, songFragment);
        // commitAllowingStateLoss does not throw if the activity's state is already saved.
        ft.commitAllowingStateLoss();

        songFragment.refresh();

        // Setup runs after the fragment is attached; setupAppBarListener comes last because its
        // callback reads the header and toolbar views.
        setupToolbar();
        setupHeader();
        setupAppBarListener();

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

    @Override
    protected void onResume() {
        // No extra work on resume; later updates come only from the broadcast refresh.
        super.onResume();
    }
}
