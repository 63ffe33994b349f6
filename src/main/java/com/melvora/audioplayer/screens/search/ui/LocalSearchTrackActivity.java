/*
 * Shows local songs matching a search key in a SongDetailsFragment driven by a TrackSortPresenter.
 * The fragment refreshes when storage permission is granted and when a track-change broadcast
 * arrives. Row taps come back through the TrackActionListener methods, which index the presenter's
 * item list. They either start playback and open the now-playing screen, or show a track popup.
 * Broadcasts are debounced through a shared Handler, and onDestroy unregisters the receiver and
 * drops any pending refresh.
 */
package com.melvora.audioplayer.screens.search.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.element.songdetails.SongDetailsFragment;
import com.melvora.audioplayer.libs.playlist.models.OnlineTrack;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.tracks.presenter.TrackSortPresenter;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchTrackActivity extends PlayerActivity
        implements TrackAdapter.TrackActionListener {

    private SMLToolbarView toolbarView;
    private TrackSortPresenter presenter;
    private SongDetailsFragment songListFragment;
    /**
     * Filter text handed to the song fragment; when the intent has no "keySearch" extra it holds
     * the "onlinePlaylsitID" extra instead.
     */
    private String searchKey;
    private ArrayList<OnlineTrack> tracks = new ArrayList<>();
    private boolean isOnlinePlaylist = false;
    private String onlinePlaylistName;

    /**
     * The single permission that checkPermissionAndLoad checks and requests.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Created with the activity on the main thread, so posted refreshes run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Debounces track-change broadcasts: each one cancels the pending refresh and schedules a new
     * one 200 ms later.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) return;
            // Clearing first collapses bursts; for example, broadcasts at 0, 50 and 100 ms give a
            // single refresh at 300 ms.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guards against the fragment field being unset when the delayed task runs.
                    if (songListFragment != null) {
                        songListFragment.refresh();
                    }
                }
            }, 200);
        }
    };

    /**
     * Builds a toolbar with only a back action; the right-hand action list is empty.
     */
    private void setupToolbar() {
        List<ActionItem> leftActions = new ArrayList<>();
        leftActions.add(new ActionItem(1, getString(R.string.back),
                R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        }));

        ArrayList<ActionItem> rightActions = new ArrayList<>();

        ToolbarConfig config = new ToolbarConfig();
        config.setTitle(getString(R.string.local_tracks));
        config.setLeftActions(leftActions);
        config.setRightActions(rightActions);

        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(config);
    }

    /**
     * Below API 23 read access is granted at install time, so the list refreshes at once.
     * Otherwise, without the grant, it asks with request code 7 and the refresh waits for
     * onRequestPermissionsResult.
     */
    private void checkPermissionAndLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(REQUIRED_PERMISSIONS, 7);
        } else {

            if (songListFragment != null)
                songListFragment.refresh();

        }
    }

    /**
     * Position indexes presenter.getItems(), and the same list goes to play, so playback starts at
     * the tapped song; shuffle mode value 1 turns shuffle on for this queue.
     */
    @Override
    public void onTrackClick(int position) {
        Song song = presenter.getItems().get(position);
        boolean isShuffle = PlaybackController.getInstance().getShuffleMode() == 1;
        PlaybackController.getInstance().play(presenter.getItems(), position, isShuffle, "Tracks");
        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));
        try {
            // Runs after the now-playing screen is started; any exception from this chain is
            // swallowed so it cannot disrupt the tap.
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7771);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the track popup for the song at this position, anchored to the tapped view.
     */
    @Override
    public void onAccessoryClick(View view, int position) {
        Song song = presenter.getItems().get(position);
        TrackPopupMenu.create(LocalSearchTrackActivity.this, view)
                .show(song);
    }

    @Override
    public void onTrackLongClick(int position) {
        Song song = presenter.getItems().get(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_search_track);
        WindowUtils.setFullScreen(getWindow());

        // The intent must carry extras, since getExtras returns null without them and the next
        // line would throw.
        Bundle extras = getIntent().getExtras();
        searchKey = extras.getString("keySearch");

        // No search key means the screen was opened for an online playlist, so the playlist id and
        // name extras are read and the flag set.
        if (searchKey == null) {
            searchKey = extras.getString("onlinePlaylsitID");
            onlinePlaylistName = extras.getString("onlinePlaylsitName");
            isOnlinePlaylist = true;
        }

        // Registered before the fragment exists; the delayed task checks for a null fragment.
        ReceiverUtils.registerReceiver(this, receiver, "Intent.database.action.TrackChanged");
        setupToolbar();
        presenter = new TrackSortPresenter(this);
        // The fragment is built with the presenter, this activity as row listener and searchKey as
        // its filter.
        songListFragment = SongDetailsFragment.newInstanceWithFilter(presenter, this, searchKey);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.songFragment, songListFragment);
        // commitAllowingStateLoss commits even if state was already saved, at the cost of the
        // transaction possibly being lost on restore.
        ft.commitAllowingStateLoss();

        // songListFragment is set by now, so when permission is already held this refreshes it
        // directly.
        checkPermissionAndLoad();

        // The banner shows only for users without pro status.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        ReceiverUtils.unregisterReceiver(this, receiver);
        // A refresh still pending from a late broadcast is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 7 matches the request in checkPermissionAndLoad. An empty grantResults, as when the
        // request is interrupted, counts as a denial and leaves the list unrefreshed.
        if (requestCode == 7
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && songListFragment != null) {
            songListFragment.refresh();
        }
    }
}
