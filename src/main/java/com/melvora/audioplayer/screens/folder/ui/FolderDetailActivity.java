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
import com.melvora.audioplayer.data.model.Folder;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.adapter.SongAdapter;
import com.melvora.audioplayer.element.coreplayer.base.BasePlayerActivity;
import com.melvora.audioplayer.element.coreplayer.service.PlayerController;
import com.melvora.audioplayer.element.fragment.SongListFragment;
import com.melvora.audioplayer.element.image.CoverUtils;
import com.melvora.audioplayer.element.popup.SongPopupMenu;
import com.melvora.audioplayer.libs.songfragment.header.HeaderInfo;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.libs.songfragment.model.MenuButton;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarInfo;
import com.melvora.audioplayer.screens.folder.presenter.FolderDetailPresenter;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the songs of one folder, received as the Parcelable extra "kFolderlist". The presenter
 * supplies the songs, and SongListFragment displays them.
 */
public class FolderDetailActivity extends BasePlayerActivity implements SongAdapter.OnItemClickListener {
    private SMLHeaderView headerView;
    private SMLToolbarView toolbarView;
    private SongListFragment songFragment;
    private FolderDetailPresenter presenter;
    private Folder folder;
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
        List<MenuButton> leftMenuButtons = new ArrayList<>();
        leftMenuButtons.add(new MenuButton(1, getString(R.string.back), R.drawable.ic_back, true, new MenuButton.OnMenuClickListener() {

            @Override
            public void onClick(View v) {
                FolderDetailActivity.this.onBackPressed();
            }
        }));

        //Add right buttons
        List<MenuButton> rightMenuButtons = new ArrayList<>();
        //Create toolbar info
        ToolbarInfo toolbarInfo = new ToolbarInfo();
        toolbarInfo.setTitle(folder.getName());
        toolbarInfo.setLeftButtons(leftMenuButtons);
        toolbarInfo.setRightButtons(rightMenuButtons);

        // Init toolbar
        toolbarView = (SMLToolbarView) findViewById(R.id.smlToolbarView);
        toolbarView.setup(toolbarInfo);
    }

    private void setupHeader() {
        // Create header info
        HeaderInfo headerInfo = new HeaderInfo();
        headerInfo.setTitle(folder.getName());
        headerInfo.setCover(CoverUtils.createCover(this, presenter.getSongs()));
        // Init header
        headerView = (SMLHeaderView) findViewById(R.id.smlHeaderView);
        headerView.setup(headerInfo);
    }

    private void setupAppBar() {
        // Create and set Offset Changed listener for AppBarLayout
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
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
    public void onItemClick(int position) {
        boolean isRepeat = false;
        Song itemSong = (Song) presenter.getSongs().get(position);
        // Only repeat mode 1 starts playback with repeat on. Every other mode passes false.
        isRepeat = (PlayerController.getInstance().getRepeatMode() == 1) ? true : false;
        PlayerController.getInstance().play(presenter.getSongs(), position, isRepeat, "Tracks");
        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));
        // Playback and navigation have already started, so any exception from the tracking chain
        // is swallowed and cannot undo them.
        try {
            LMApplication.getAppServices().getCore().getController().getEventHandler().getTracker().track(7771);
        } catch (Exception e) {}
    }

    @Override
    public void onItemMenuClick(View view, int position) {
        Song song = (Song) presenter.getSongs().get(position);
        // Songs of type 0 get the popup without the set-ringtone item.
        SongPopupMenu popupMenu = song.kind == 0 ? SongPopupMenu.create(this, view).hideItem(R.id.item_set_ringtone) : SongPopupMenu.create(this, view);
        popupMenu.show(song);
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_detail);
        // This key must match the extra put by FolderListFragment. The folder is dereferenced
        // right away by setupToolbar and setupHeader.
        folder = getIntent().getParcelableExtra("kFolderlist");
        // The presenter must exist before setupHeader, which builds the cover from
        // presenter.getSongs().
        presenter = new FolderDetailPresenter(FolderDetailActivity.this, folder);

        WindowUtils.setupWindow(getWindow());

        ReceiverUtils.register(this, receiver, "Intent.database.action.TrackChanged",
                "Intent.database.action.ReScan");

        // setupAppBar must run after the other two, because its listener reads toolbarView and
        // headerView.
        setupToolbar();
        setupHeader();
        setupAppBar();

        songFragment = SongListFragment.newInstance(presenter, this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.songFragment, songFragment);
        // This still commits after the state has been saved, but the transaction can be lost if
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        songFragment.refresh();

        if(!LMApplication.getFeatureServices().getManager().getConfig().getState().isEnabled()) {
            LMApplication.getFeatureServices().getManager().getConfig().getDisplay().show(FolderDetailActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        ReceiverUtils.unregister(this, receiver);
    }
}
