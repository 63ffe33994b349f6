/*
 * Shows all artists in a grid backed by AllArtistsPresenter, opens ArtistDetailActivity for a
 * tapped artist, and keeps the grid current. Library broadcasts about changed tracks or a rescan
 * are coalesced through the shared Handler into one delayed refresh. The Rescan toolbar action
 * shows a blocking dialog and, after a fixed delay, refreshes, sends a rescan notice and closes
 * the dialog. The receiver is registered in onCreateView and unregistered in onDestroyView, which
 * also drops pending Handler work and closes the dialog. The grid uses two columns when there are
 * artists and one when the list is empty.
 */
package com.melvora.audioplayer.screens.artists.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.AnalyticsHelper;
import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.async.ItemLoader;
import com.melvora.audioplayer.element.async.ItemState;
import com.melvora.audioplayer.libs.recycler.AlternatingSpacingDecoration;
import com.melvora.audioplayer.libs.recycler.RecyclerClickListener;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.artists.adapter.ArtistAdapter;
import com.melvora.audioplayer.screens.artists.presenter.AllArtistsPresenter;

import java.util.ArrayList;
import java.util.List;

public class ArtistsFragment extends Fragment {

    private SMLToolbarView toolbarView;
    private RecyclerView artistList;
    private ArrayList<Playlist> artists = new ArrayList<>();
    private ArtistAdapter artistAdapter;

    private AllArtistsPresenter presenter;
    /**
     * Shared by the receiver's debounced refreshes and startScan's delayed task; the receiver's
     * posts carry the receiver itself as token, so each side can clear what it needs.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;

    AnalyticsHelper analytics;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(handler == null) {
                return;
            }

            // A burst of broadcasts yields one refresh, 200 ms after the last one. Only the
            // refreshes posted here, under this receiver as token, are cleared, so a pending
            // task of startScan still closes its dialog.
            handler.removeCallbacksAndMessages(this);
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    refreshArtists();
                }}, this, SystemClock.uptimeMillis() + 200);
        }
    };

    /**
     * The dialog cannot be dismissed by the user, so only the delayed task closes it, after 6000
     * ms, or onDestroyView, which drops the task.
     */
    private void startScan() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyProgressDialog);
        progressDialog.setMessage("Scanning...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        if(handler == null) {
            handler = new Handler();
        }

        // Clears every pending task, including debounced refreshes, since the scan task below
        // refreshes the artists itself.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshArtists();
                ReceiverUtils.RescanNotifier.sendRescan(getContext());
                // Refers to the dialog created by the latest startScan call.
                progressDialog.cancel();
            }}, 6000);

    }

    /**
     * Re-feeds the presenter its own current state; before onCreateView has built the presenter,
     * the call does nothing.
     */
    public void refreshArtists() {
        if(presenter != null) {
            presenter.onState(presenter.getState());
        }
    }

    /**
     * Creates the analytics helper only if none is set, then records a screen view on each
     * onCreate.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(analytics == null) {
            analytics = new AnalyticsHelper(getContext());
        }

        analytics.trackScreen(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist, container, false);
        // Registered on every view creation and matched by the unregister in onDestroyView.
        ReceiverUtils.registerReceiver(getContext(), refreshReceiver,
                "Intent.database.action.TrackChanged",
                "Intent.database.action.ReScan");

        toolbarView = rootView.findViewById(R.id.smlToolbarView);
        artistList = rootView.findViewById(R.id.rvArtist);

        // A new presenter is built for each view; its item list backs the adapter and decides the
        // column count.
        presenter = new AllArtistsPresenter(getContext());

        List<ActionItem> actionList = new ArrayList<>();
        actionList.add(new ActionItem(1, "Rescan", R.drawable.ic_rescan, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        }));

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.setTitle(getString(R.string.artists));
        toolbarConfig.setLeftActions(actionList);

        toolbarView.applyConfig(toolbarConfig);

        artistAdapter = new ArtistAdapter(getContext(), presenter.getItems());
        // Two columns by default and one when the presenter has no items yet, for example an empty
        // library; an exception during the check leaves the two-column layout.
        artistList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        try {
            if (presenter.getItems().size() <= 0) {
                artistList.setLayoutManager(new GridLayoutManager(getContext(), 1));
            }
        }
        catch (Exception e) {

        }

        artistList.addItemDecoration(new AlternatingSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.space_16dp),
                getResources().getDimensionPixelOffset(R.dimen.space_16dp),
                getResources().getDimensionPixelOffset(R.dimen.space_8dp),
                getResources().getDimensionPixelOffset(R.dimen.space_8dp)));
        artistList.addOnItemTouchListener(new RecyclerClickListener(getContext(), artistList, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Taps are ignored while the presenter has no items. The artist opened is taken by
                // grid position from a new ArtistQueries.getAllArtists result, so that query must
                // list artists in the same order the adapter shows them.
                if (presenter.getItems().size() > 0) {

                    List<Playlist> allArtists = ArtistQueries.getAllArtists(getContext());

                    Intent artistIntent = new Intent(getActivity(), ArtistDetailActivity.class);
                    artistIntent.putExtra("kArtists", allArtists.get(pos));
                    startActivity(artistIntent);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
            }
        }));

        artistList.setHasFixedSize(true);
        artistList.setAdapter(artistAdapter);

        // Each reported state resets the column count from that state's item count, so 0 items
        // gives one column and any more give two, then redraws; an exception during the check
        // keeps the current layout.
        presenter.setCallback(new ItemLoader.StateCallback() {
            @Override
            public void onState(ItemState state) {
                try {
                    if (state.getItems().size() > 0) {
                        artistList.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    } else {
                        artistList.setLayoutManager(new GridLayoutManager(getContext(), 1));
                    }
                }
                catch (Exception e) {

                }

            artistAdapter.notifyDataSetChanged();
            }});

        // Runs after setCallback, so the callback is in place when the presenter is asked to
        // process its state.
        refreshArtists();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.unregisterReceiver(getContext(), refreshReceiver);
        // A scan or refresh still pending would run without the screen; its dialog closes here.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
