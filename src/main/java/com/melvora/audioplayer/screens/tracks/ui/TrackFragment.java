/*
 * Shows the track list under a toolbar, with a child SongDetailsFragment drawing rows from a
 * TrackSortPresenter that this fragment creates and also reads for clicks and the toolbar state.
 * onCreate registers for two library broadcasts, and onCreateView builds the presenter, child
 * fragment and toolbar, in that order. The list reloads on three paths: the permission check at
 * view creation, a debounced reload after each broadcast, and a manual rescan that holds a
 * non-cancelable dialog for six seconds. Taps start playback through the PlaybackController
 * singleton and open the now-playing screen, and onDestroy unregisters the receiver and clears the
 * shared handler.
 */
package com.melvora.audioplayer.screens.tracks.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.element.songdetails.SongDetailsFragment;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.tracks.presenter.TrackSortPresenter;

import java.util.ArrayList;

public class TrackFragment extends Fragment implements TrackAdapter.TrackActionListener {

    /**
     * Passed to requestPermissions when storage read access has not been granted on API 23 and
     * above.
     */
    public static final String[] PERMISSIONS =
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Shared by the broadcast debounce and the rescan timer; created on construction, so it posts
     * to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler();
    private TrackSortPresenter trackPresenter;
    private SongDetailsFragment songListFragment;
    private SMLToolbarView toolbarView;
    /**
     * Created afresh by each rescan and dismissed in onDestroy if one was ever shown.
     */
    private ProgressDialog progressDialog;

    private AnalyticsHelper analyticsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for both actions with one receiver; unregistered in onDestroy with the same
        // context.
        ReceiverUtils.registerReceiver(getContext(), changeReceiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.ReScan");
        if(analyticsHelper == null) {
            analyticsHelper = new AnalyticsHelper(getContext());
        }
        // Runs on every creation, including recreation after a configuration change.
        analyticsHelper.trackScreen(getActivity(), this);
    }

    // Reloads the track list shortly after the library changes or a rescan is requested
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) {
                return;
            }
            // Clearing the queue first collapses a burst of broadcasts into a single refresh, run
            // 200 ms after the last one. This handler is shared with startScan, so only the
            // refreshes posted here, under this receiver as token, are dropped.
            handler.removeCallbacksAndMessages(this);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (songListFragment != null) {
                        songListFragment.refresh();
                        updateEmptyState();
                    }
                }
            }, this, SystemClock.uptimeMillis() + 200);
            // Syncs the toolbar with the items held now, before the delayed refresh; this needs
            // onCreateView to have run.
            updateEmptyState();

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_track, container, false);

        // Must be set before setupToolbar, since updateEmptyState reads its items.
        trackPresenter = new TrackSortPresenter(getContext());
        songListFragment = SongDetailsFragment.newInstance(trackPresenter, this);
        // Uses the activity's fragment manager, so the child is placed into R.id.songFragment of
        // this inflated layout once the transaction executes.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.songFragment, songListFragment);
        // Allows the commit even after the activity has saved its state, at the cost of losing it
        // if state is restored.
        transaction.commitAllowingStateLoss();
        // The child was just created, so refresh reaches it even though the transaction may not
        // have executed yet.
        checkPermissionAndLoad();


        setupToolbar(view);
        return view;
    }

    private void setupToolbar(View root) {
        ArrayList<ActionItem> leftActions = new ArrayList<>();
        // Action id 1 starts the timed rescan.
        leftActions.add(new ActionItem(1,
                "Rescan",
                R.drawable.ic_rescan,
                true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        }));

        ArrayList<ActionItem> rightActions = new ArrayList<>();
        // Action id 2 hands the current items and the adapter class to TrackEditActivity, under
        // request code 1.
        rightActions.add(new ActionItem(2,
                getString(R.string.edit),
                R.drawable.ic_edit,
                true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), TrackEditActivity.class);
                intent.putParcelableArrayListExtra("kTrackArr", trackPresenter.getItems());
                intent.putExtra("kTrackApdater", TrackAdapter.class);
                startActivityForResult(intent, 1);
            }
        }));
        ToolbarConfig config = new ToolbarConfig();
        config.setTitle(getString(R.string.tracks));
        config.setLeftActions(leftActions);
        config.setRightActions(rightActions);

        // Assigned before updateEmptyState below, which would otherwise dereference null.
        toolbarView = root.findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(config);
        updateEmptyState();
    }


    private void startScan() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyProgressDialog);
        progressDialog.setMessage("Scanning...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if (handler == null) {
            handler = new Handler();
        }
        // The null token drops every pending callback, including a debounced refresh queued by the
        // receiver.
        handler.removeCallbacksAndMessages(null);
        // After 6000 ms this reloads the list, broadcasts a rescan and closes the dialog. Nothing
        // else dismisses it but onDestroy, which drops this runnable first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissionAndLoad();
                ReceiverUtils.RescanNotifier.sendRescan(getContext());
                // Cancels the dialog that this scan created, not a later one.
                progressDialog.cancel();
            }
        }, 6000);
        updateEmptyState();
    }

    private void checkPermissionAndLoad() {
        // Below API 23 the permission is granted at install, so the list refreshes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Request code 7; when permission is missing, no refresh happens here.
                requestPermissions(PERMISSIONS, 7);
            } else {
                if (songListFragment != null) {
                    songListFragment.refresh();
                }
            }
        } else {
            if (songListFragment != null) {
                songListFragment.refresh();
            }
        }
    }

    /**
     * Needs trackPresenter and toolbarView, which are set only in onCreateView. An empty list disables
     * toolbar item 0.
     */
    public void updateEmptyState() {
        if (trackPresenter.getItems().size() <= 0) {
            toolbarView.setItemEnabled(false, 0);
        } else {
            toolbarView.setItemEnabled(true, 0);
        }
    }

    @Override
    public void onTrackClick(int position) {
        Song song = trackPresenter.getItems().get(position);
        // Shuffle mode value 1 is read as shuffle on.
        boolean isShuffle = PlaybackController.getInstance().getShuffleMode() == 1;
        // Plays the whole presenter list starting at the tapped position, tagged with the "Tracks"
        // source name.
        PlaybackController.getInstance().play(trackPresenter.getItems(), position, isShuffle, "Tracks");
        Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
        getActivity().startActivity(intent);
        // Any exception along the ad chain is swallowed, so playback and the screen change above
        // still happen.
        try {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager()
                    .getAdUnits().showUnit(7771);
        } catch (Exception e) {}
    }

    @Override
    public void onAccessoryClick(View view, final int position) {
        Song song = trackPresenter.getItems().get(position);
        // Songs whose kind is 0 get the menu without the set-ringtone item.
        TrackPopupMenu popupMenu = song.kind == 0 ?
                TrackPopupMenu.create(getContext(), view).hideItem(R.id.item_set_ringtone):
                TrackPopupMenu.create(getContext(), view);
        popupMenu.show(song);
    }

    @Override
    public void onTrackLongClick(int position) {
        Song song = trackPresenter.getItems().get(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must precede clearing the handler so no broadcast queues new work afterwards.
        ReceiverUtils.unregisterReceiver(getContext(), changeReceiver);
        // A scan or refresh still pending would run without the screen; its dialog closes here.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
