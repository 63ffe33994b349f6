/*
 * Shows one artist's tracks under a collapsing header and toolbar, with playback, per-track popup
 * menus and an edit screen launched from the toolbar. onCreate reads the artist from the intent,
 * builds an ArtistTrackPresenter for it and hands that presenter to a SongDetailsFragment. As a
 * result, the list shown, the tracks played and the tracks sent to the editor all come from the
 * presenter's current items. A receiver for track-change broadcasts refreshes the fragment. It
 * then either redraws the header and toolbar or closes the screen once the artist has no tracks
 * left.
 */
package com.melvora.audioplayer.screens.artists.ui;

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
import com.melvora.audioplayer.library.ArtistQueries;
import com.melvora.audioplayer.library.ArtistSongQueries;
import com.melvora.audioplayer.model.Playlist;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.element.songdetails.SongDetailsFragment;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.libs.songfragment.header.HeaderData;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.artists.presenter.ArtistTrackPresenter;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailActivity extends PlayerActivity implements TrackAdapter.TrackActionListener {

    private ArtistTrackPresenter trackPresenter;
    private SongDetailsFragment songFragment;

    private ToolbarConfig toolbarModel;
    private HeaderData headerModel;

    private Playlist artist;

    private SMLHeaderView headerView;
    private SMLToolbarView toolbarView;

    private Handler handler = new Handler();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler == null) return;
            // Pending refreshes are cancelled before posting, so a burst of broadcasts results in
            // one refresh 200ms after the last one.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    songFragment.refresh();
                    // If the artist still has tracks, filtered out or not, the header and toolbar
                    // are refreshed; otherwise the screen closes.
                    if (ArtistSongQueries.getSongsByArtist(ArtistDetailActivity.this, artist.id, artist.name).size() > 0) {
                        reloadArtist();
                    } else {
                        finish();
                    }
                }
            }, 200);
        }
    };

    private void setupToolbar() {
        List<ActionItem> leftList = new ArrayList<ActionItem>();
        leftList.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));

        List<ActionItem> rightList = new ArrayList<ActionItem>();
        rightList.add(new ActionItem(1, getString(R.string.edit), R.drawable.ic_edit, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArtistDetailActivity.this, ArtistDetailEditActivity.class);
                // The editor gets the presenter's current items, which is the filtered and sorted
                // list on screen, not necessarily every track of the artist.
                intent.putParcelableArrayListExtra("kTrackArr", trackPresenter.getItems());
                intent.putExtra("kTrackTitle", artist.name);

                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        }));

        toolbarModel = new ToolbarConfig();
        toolbarModel.setTitle(artist.name);
        // The subtitle counts all of the artist's tracks from a fresh query, regardless of any
        // active filter.
        toolbarModel.setSubTitle(MusicUtils.getTrackCountString(this, ArtistSongQueries.getSongsByArtist(ArtistDetailActivity.this, artist.id, artist.name).size()));
        toolbarModel.setLeftActions(leftList);
        toolbarModel.setRightActions(rightList);

        // get toolbar view and update state
        toolbarView = findViewById(R.id.smlToolbarView);
        toolbarView.applyConfig(toolbarModel);
    }

    private void setupHeader() {
        headerModel = new HeaderData();
        headerModel.setTitle(artist.name);
        headerModel.setSubtitle(MusicUtils.getTrackCountString(this, ArtistSongQueries.getSongsByArtist(ArtistDetailActivity.this, artist.id, artist.name).size()));

        headerView = findViewById(R.id.smlHeaderView);
        headerView.bindFull(headerModel);

        /** Update artist artwork */
        MusicUtils.loadArtistImage(this, artist, headerView.getArtworkView());
    }

    private void setupAppBar() {
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and grows negative as the bar collapses, and
                // the divisor stops half a toolbar short of the full range. For example, a scroll
                // range of 600 and a toolbar of 112 give a divisor of 544. An offset of -272 then
                // yields a header alpha of 0.5 and a toolbar value of -0.25, so the toolbar value
                // always trails the header's by 0.75.
                float alpha = (float) Math.abs(verticalOffset) / (appBarLayout.getTotalScrollRange() - toolbarView.getHeight() / 2);
                headerView.setAlphaAnimation(alpha);
                toolbarView.setAlphaAnimation(alpha - 0.75f);
            }
        });
    }

    private void reloadArtist() {
        // The artist is re-read by id because an edit may have changed its name. A video-only
        // artist (id -1) has no artist row, so it keeps its own.
        if (artist.id != -1) {
            artist = ArtistQueries.getArtistById(this, artist.id);
        }
        toolbarView.setTitle(artist.name);
        toolbarView.setSubTitle(MusicUtils.getTrackCountString(this, ArtistSongQueries.getSongsByArtist(ArtistDetailActivity.this, artist.id, artist.name).size()));

        HeaderData headerModel = new HeaderData();
        headerModel.setTitle(artist.name);
        headerModel.setSubtitle(MusicUtils.getTrackCountString(this, ArtistSongQueries.getSongsByArtist(ArtistDetailActivity.this, artist.id, artist.name).size()));
        headerView.bindCompact(headerModel);

        MusicUtils.loadArtistImage(this, artist, headerView.getArtworkView());
    }

    @Override
    public void onTrackClick(int position) {
        // Playback starts from the presenter's items at the tapped position, so the queue matches
        // the filtered, sorted list. Shuffle is on when the controller's shuffle mode equals 1.
        boolean shuffle = PlaybackController.getInstance().getShuffleMode() == 1;
        PlaybackController.getInstance().play(trackPresenter.getItems(), position, shuffle, "Tracks");

        startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));

        // Any exception from the ad chain is caught and ignored, so it cannot interrupt the switch
        // to the now-playing screen.
        try {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7771);
        } catch (Exception e) {

        }
    }

    @Override
    public void onAccessoryClick(View v, int position) {
        Song track = (Song) trackPresenter.getItems().get(position);
        // The go-to-artist item is hidden for every track. Tracks whose kind is 0 also lose the
        // ringtone item.
        TrackPopupMenu menu = (track.kind == 0) ?
                TrackPopupMenu.create(this, v).hideItem(R.id.item_goto_artist).hideItem(R.id.item_set_ringtone) :
                TrackPopupMenu.create(this, v).hideItem(R.id.item_goto_artist);

        menu.show(track);
    }

    @Override
    public void onTrackLongClick(int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's request (code 1) returning result 500 triggers a list refresh.
        if (requestCode == 1 && resultCode == 500) {
            songFragment.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist_detail);

        // The artist is required. Without the kArtists extra the activity finishes before
        // registering the receiver or touching any view.
        if (getIntent().getExtras() != null) {
            artist = getIntent().getParcelableExtra("kArtists");
        }

        if (artist == null) {
            finish();
            return;
        }

        ReceiverUtils.registerReceiver(this, receiver, "Intent.database.action.TrackChanged");

        WindowUtils.setFullScreen(getWindow());

        // The presenter is created before the fragment, which receives it in newInstance. It is
        // the same object that the toolbar's edit action and the track clicks read from.
        trackPresenter = new ArtistTrackPresenter(this, artist);

        // setupToolbar and setupHeader assign toolbarView and headerView, which the app-bar
        // listener set up next reads on every offset change.
        setupToolbar();
        setupHeader();
        setupAppBar();

        songFragment = SongDetailsFragment.newInstance(trackPresenter, this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.songFragment, songFragment);
        // commitAllowingStateLoss commits even if the activity state was already saved, instead of
        // throwing.
        transaction.commitAllowingStateLoss();

        songFragment.refresh();

        // The banner is shown only when the pro status reports false.
        if (!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()){
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(this, receiver);
    }
}
