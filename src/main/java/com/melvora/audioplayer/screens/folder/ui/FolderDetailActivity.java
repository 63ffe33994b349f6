package com.melvora.audioplayer.screens.folder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.MediaFolder;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.songdetails.SongDetailsFragment;
import com.melvora.audioplayer.element.image.CoverUtils;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.libs.songfragment.header.HeaderData;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.folder.loader.FolderLoader;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the songs of one folder, received as the Parcelable extra "kFolderlist". The presenter
 * supplies the songs, and SongDetailsFragment displays them.
 */
public class FolderDetailActivity extends PlayerActivity implements TrackAdapter.TrackActionListener {
    private SMLHeaderView headerView;
    private SMLToolbarView toolbarView;
    private SongDetailsFragment songFragment;
    private FolderLoader presenter;
    private MediaFolder folder;
    private Handler handler = new Handler();
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(handler == null) {
                return;
            }
            // Each broadcast cancels whatever is pending on this handler and schedules one refresh
            // 500 ms later. A burst of TrackChanged or ReScan broadcasts therefore ends in a
            // single refresh.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    songFragment.refresh();
                }
            }, 500);
        }
    };

    private void setupToolbar() {
        List<ActionItem> leftMenuButtons = new ArrayList<>();
        leftMenuButtons.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {

            @Override
            public void onClick(View v) {
                FolderDetailActivity.this.onBackPressed();
            }
        }));

        //Add right buttons
        List<ActionItem> rightMenuButtons = new ArrayList<>();
        //Create toolbar info
        ToolbarConfig toolbarInfo = new ToolbarConfig();
        toolbarInfo.setTitle(folder.getName());
        toolbarInfo.setLeftActions(leftMenuButtons);
        toolbarInfo.setRightActions(rightMenuButtons);

        // Init toolbar
        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarInfo);
    }

    private void setupHeader() {
        // Create header info
        HeaderData headerInfo = new HeaderData();
        headerInfo.setTitle(folder.getName());
        headerInfo.setImageUri(CoverUtils.createCover(this, presenter.getItems()));
        // Init header
        headerView = findViewById(R.id.smlHeaderView);
        headerView.bindFull(headerInfo);
    }

    private void setupAppBar() {
        // Create and set Offset Changed listener for AppBarLayout
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        // The denominator is the scroll range minus half the toolbar height. With a range of 400
        // and a toolbar of 100 it is 350: an offset of -175 gives alpha 0.5, -350 gives 1.0 and
        // -400 gives about 1.14.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha grows with the scroll offset
                float alpha = Math.abs(verticalOffset) / (float) (appBarLayout.getTotalScrollRange() - (toolbarView.getHeight() / 2));

                // Update alpha for SMLHeaderView and SMLToolbarView
                headerView.setAlphaAnimation(alpha);
                // The toolbar's alpha trails the header's by 0.75, so it only rises above zero
                // once the header alpha passes 0.75.
                toolbarView.setAlphaAnimation(alpha - 0.75f);
            }
        });
    }

    @Override
    public void onTrackClick(int position) {
        Song itemSong = (Song) presenter.getItems().get(position);
        // Only shuffle mode 1 starts playback with shuffle on. Every other mode passes false.
        boolean isShuffle = PlaybackController.getInstance().getShuffleMode() == 1;
        PlaybackController.getInstance().play(presenter.getItems(), position, isShuffle, "Tracks");
        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));
        // Playback and navigation have already started, so any exception from the tracking chain
        // is swallowed and cannot undo them.
        try {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7771);
        } catch (Exception e) {}
    }

    @Override
    public void onAccessoryClick(View view, int position) {
        Song song = (Song) presenter.getItems().get(position);
        // Songs of type 0 get the popup without the set-ringtone item.
        TrackPopupMenu popupMenu = song.kind == 0 ? TrackPopupMenu.create(this, view).hideItem(R.id.item_set_ringtone) : TrackPopupMenu.create(this, view);
        popupMenu.show(song);
    }

    @Override
    public void onTrackLongClick(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        // This key must match the extra put by FolderListFragment. The folder is dereferenced
        // right away by the first load and by setupToolbar and setupHeader.
        folder = getIntent().getParcelableExtra("kFolderlist");
        // The presenter must exist before the fragment and setupHeader, which builds the cover
        // from presenter.getItems().
        presenter = new FolderLoader(FolderDetailActivity.this, folder);

        WindowUtils.setFullScreen(getWindow());

        ReceiverUtils.registerReceiver(this, receiver, "Intent.database.action.TrackChanged",
                "Intent.database.action.ReScan");

        songFragment = SongDetailsFragment.newInstance(presenter, this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.songFragment, songFragment);
        // This still commits after the state has been saved, but the transaction can be lost if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        songFragment.refresh();

        // The header is built after the first load, so its cover comes from the loaded songs.
        // setupAppBar must run after the other two, because its listener reads toolbarView and
        // headerView.
        setupToolbar();
        setupHeader();
        setupAppBar();

        if(!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(FolderDetailActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        ReceiverUtils.unregisterReceiver(this, receiver);
    }
}
