/*
 * Shows the controller's queue for editing. Tapping a row plays it, dragging reorders it, and
 * accessory taps toggle a selection that the toolbar's delete action removes. The list shown by
 * the adapter is the QueueLoader's items; creation and queue-change broadcasts both call
 * queueLoader.onState(null), and the loader's callback redraws the adapter. A local receiver
 * retitles the toolbar on metadata changes. Adapter positions are passed to the controller with
 * one added, in both playAt and removeAt.
 */
package com.melvora.audioplayer.screens.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.element.adapter.PlayingQueueAdapter;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.element.coreplayer.constants.PlayerActions;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.player.loader.QueueLoader;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The currently playing queue activity.
 */
public class PlayingQueueActivity extends BaseActivity implements PlayingQueueAdapter.QueueItemListener {

    /*
     * Fields
     */
    private SMLToolbarView toolbar;
    private RecyclerView recyclerView;
    private QueueLoader queueLoader;
    private PlayingQueueAdapter trackAdapter;


    /*
     * Local broadcast receiver for notifications
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A metadata change retitles the toolbar from the new item's Song. toolbar can still
            // be null here because onCreate registers the receiver before setupToolbar runs.
            if(intent.getAction().equals(PlayerActions.ACTION_METADATA_CHANGED)) {
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    PlaybackItem item = extras.getParcelable(PlayerActions.EXTRA_METADATA);
                    Song track = (Song) item.getUserData();

                    if(toolbar != null) {
                        toolbar.setTitle(track.title);
                        toolbar.setSubTitle(track.artist);
                    }
                }
            } else if(intent.getAction().equals(PlayerActions.ACTION_QUEUE_CHANGED)) {
                // A queue change runs the loader again, and its callback redraws the adapter.
                if(queueLoader != null) {
                    queueLoader.onState(null);
                }
            }
        }
    };


    /*
     * Register receivers
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerActions.ACTION_METADATA_CHANGED);
        intentFilter.addAction(PlayerActions.ACTION_QUEUE_CHANGED);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    /*
     * Unregister receiver
     */
    private void unregisterReceivers() {
        if(receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
    }

    /*
     * Setup toolbar view
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.smlToolbarView);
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

                // With nothing selected the action returns without touching the queue.
                if (trackAdapter.getSelectedTracks().size() == 0) return;

                for (Song track : trackAdapter.getSelectedTracks()) {
                    // Each selected song is wrapped in a PlaybackItem with an empty second
                    // argument, so that indexOf can locate it in the controller's queue. It is
                    // then removed with the same +1 offset as onTrackClick; for example, a match
                    // at index 2 calls removeAt(3).
                    PlaybackItem item = PlaybackController.getInstance().createItem(track, "");
                    int index = PlaybackController.getInstance().getQueue().indexOf(item);
                    PlaybackController.getInstance().removeAt(index + 1);
                }

                // The selection is cleared once all selected tracks have been processed.
                trackAdapter.clearSelection();

            }
        }));

        Song currentSong = (Song) PlaybackController.getInstance().getCurrentItem().getUserData();

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setTitle(currentSong.title);
        toolbarConfig.setSubTitle(currentSong.artist);
        toolbarConfig.setLeftActions(leftActions);
        toolbarConfig.setRightActions(rightActions);

        toolbar.applyConfig(toolbarConfig);

        // Sets the delete action's enabled state from the starting selection, which is disabled
        // while it is empty.
        updateToolbarSelection();
    }

    @Override
    public void onTrackClick(int index) {
        // The adapter index is shifted by one for the controller; for example, row 0 calls
        // playAt(1).
        PlaybackController.getInstance().playAt(index + 1);
    }

    @Override
    public void onTrackMoved(int from, int to) {
        // After a move, the loader's whole current list is sent to the controller rather than the
        // from/to pair.
        PlaybackController.getInstance().updateQueue(queueLoader.getItems());
    }

    @Override
    public void onAccessoryClick(View view, int position) {
        // Whether the Song at this position is already selected decides between deselect and
        // select. The toolbar's delete state is then refreshed.
        if (trackAdapter.getSelectedTracks().contains(queueLoader.getItems().get(position))) {
            trackAdapter.deselectTrack(position);
        } else {
            trackAdapter.selectTrack(position);
        }
        updateToolbarSelection();
    }

    public void updateToolbarSelection() {
        // An empty selection disables toolbar item 0, and any selection enables it.
        if (trackAdapter.getSelectedTracks().size() <= 0) {
            toolbar.setItemEnabled(false, 0);
        } else {
            toolbar.setItemEnabled(true, 0);
        }
    }

    /*
     * Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playing_queue);
        WindowUtils.setFullScreen(getWindow());

        // Setup UI
        recyclerView = findViewById(R.id.rvTrack);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        queueLoader = new QueueLoader();
        // The callback reads trackAdapter, which is created on the next lines. onState(null) is
        // only called after both exist.
        queueLoader.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                trackAdapter.notifyDataSetChanged();
            }
        });
        trackAdapter = new PlayingQueueAdapter(this, queueLoader.getItems(), recyclerView, this);
        recyclerView.setAdapter(trackAdapter);
        queueLoader.onState(null);

        // The receiver is registered before setupToolbar, which is why the metadata branch checks
        // toolbar for null.
        registerReceivers();

        setupToolbar();

        // Non-pro users get a banner ad.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the receiver from reaching this destroyed activity's loader and toolbar.
        unregisterReceivers();
    }

}
