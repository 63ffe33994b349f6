/*
 * Shows the recently added songs. A header and toolbar are built from
 * SongLoader.loadRecentlyAdded, and a SongDetailsFragment is fed by an ArtistSearch presenter
 * whose rows are tapped to play or to open a track menu. The AppBarLayout offset cross-fades the
 * header and toolbar as the bar collapses. A track-changed broadcast, registered in onCreate, is
 * debounced through handler. 200 ms later it refreshes the fragment and rebinds the header in
 * compact form. onDestroy unregisters the receiver and drops any pending refresh.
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
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.adapter.TrackAdapter;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.popup.TrackPopupMenu;
import com.melvora.audioplayer.element.songdetails.SongDetailsFragment;
import com.melvora.audioplayer.element.util.MusicUtils;
import com.melvora.audioplayer.library.SongLoader;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.header.HeaderData;
import com.melvora.audioplayer.libs.songfragment.header.SMLHeaderView;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.model.Album;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.screens.player.ui.NowPlayingActivity;
import com.melvora.audioplayer.screens.playlists.search.ArtistSearch;
import com.melvora.audioplayer.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentlyAddedActivity extends DefaultActivity implements TrackAdapter.TrackActionListener{
    /**
     * Read from the intent extra, and used only for the header artwork and the remove variant of
     * the track menu.
     */
    private Album playlist;
    private SMLHeaderView headerView;
    private SMLToolbarView toolbarView;
    private ArtistSearch presenter;
    private SongDetailsFragment songFragment;
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity
	 * and posts the debounced refreshes there.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recently_added);

		//--- initialize data
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// playlist stays null when the intent has no extras. It is still passed to
			// getPlaylistArtworkUri and showWithRemove.
			playlist = extras.getParcelable("EXTRAS_PLAYLIST_MODEL");
		}

		// The receiver is live before the fragment exists; the refresh it posts checks
		// songFragment for null.
		ReceiverUtils.registerReceiver(this, changeReceiver, "Intent.database.action.TrackChanged");
		WindowUtils.setFullScreen(getWindow());
		//--- initialize view
		setupToolbar();
		setupHeader();
		setupAppBarListener();
		presenter = new ArtistSearch(this);
		// The fragment is given the presenter and this activity, which implements
		// TrackAdapter.TrackActionListener.
		songFragment = SongDetailsFragment.newInstance(presenter, this);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.songFragment, songFragment );
		transaction.commitAllowingStateLoss();
		//--- refresh songs
		songFragment.refresh();
		// show billing prompt if user component is locked
		if(!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
			LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
		}
	}

	private void setupToolbar(){
		List<ActionItem> leftActions = new ArrayList<>();
		leftActions.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		}));
		ToolbarConfig config = new ToolbarConfig();
		config.setTitle(getString(R.string.recently_added));
		// The count is the size of SongLoader.loadRecentlyAdded. It is queried again on every header
		// build.
		config.setSubTitle(MusicUtils.getTrackCountString(this, SongLoader.loadRecentlyAdded(this).size()));
		config.setLeftActions(leftActions);
		toolbarView = findViewById(R.id.smlToolbarView);
		toolbarView.applyConfig(config);
	}

	private void setupHeader(){
		HeaderData data = new HeaderData();
		data.setTitle(getString(R.string.recently_added));
		data.setSubtitle(MusicUtils.getTrackCountString(this, SongLoader.loadRecentlyAdded(this).size()));
		data.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());

		headerView = findViewById(R.id.smlHeaderView);
		// The full header is bound once here, and later updates use bindCompact.
		headerView.bindFull(data);
	}

	private void setupAppBarListener(){
		AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Alpha is the collapsed share of the scroll range minus half the toolbar height.
				// With a range of 600 and a toolbar of 112, the divisor is 544, so offset -272
				// gives 0.5 and offset -544 gives 1.
				float alpha = (float)Math.abs(verticalOffset) / (float) (appBarLayout.getTotalScrollRange() - toolbarView.getHeight()/2);
				headerView.setAlphaAnimation(alpha);
				// The toolbar value lags the header by 0.75, so it stays at or below 0 until the
				// header value passes 0.75, and reaches 0.25 when the header is at 1.
				toolbarView.setAlphaAnimation(alpha - 0.75f);
			}});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ReceiverUtils.unregisterReceiver(this, changeReceiver);
		// Dropping queued runnables stops a pending refresh from running after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}


	//--- track adapter listener
	@Override
	public void onTrackClick(int index) {
		//--- check if shuffle is on
		boolean smartShuffle = PlaybackController.getInstance().getShuffleMode() == 1;
		// Playback starts from the tapped row over the presenter's whole item list, labelled with
		// the recently added title.
		PlaybackController.getInstance().play(presenter.getItems(), index, smartShuffle, getString(R.string.recently_added));
		startActivity(new Intent(getApplicationContext(), NowPlayingActivity.class));
		// The ad call comes after playback has started and the player screen was launched. Any
		// exception it throws is caught and ignored, so those steps are unaffected.
		try {
			LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7771);
		}catch (Exception e){}
	}

	@Override
	public void onTrackLongClick(int index) {}

	@Override
	public void onAccessoryClick(View v, int index) {
		Song track = presenter.getItems().get(index);
		// Kind 0 tracks get the plain menu, which also hides the ringtone item. Other kinds get
		// the menu tied to playlist. Both variants hide item_remove first.
		if(track.kind == 0) {
			TrackPopupMenu.create(this, v)
					.hideItem(R.id.item_remove)
					.hideItem(R.id.item_set_ringtone)
					.show(track);
		}else {
			TrackPopupMenu.create(this, v)
					.hideItem(R.id.item_remove)
					.showWithRemove(track, playlist);
		}
	}

	public void updateHeader(){
		HeaderData data = new HeaderData();
		data.setTitle(getString(R.string.recently_added));
		data.setSubtitle(MusicUtils.getTrackCountString(this, SongLoader.loadRecentlyAdded(this).size()));
		data.setImageUri(MusicUtils.getPlaylistArtworkUri(this, playlist).toString());

		// Refreshes use the compact binding, unlike the bindFull call in setupHeader.
		headerView.bindCompact(data);
	}


	// handle change message to update UI
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(handler == null) {
				return;
			}
			// Cancelling pending posts before posting again debounces bursts: broadcasts at 0, 50
			// and 120 ms lead to a single refresh at 320 ms.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fragment is checked when the runnable runs, not when the broadcast
					// arrives.
					if(songFragment != null) {
						songFragment.refresh();
						updateHeader();
					}
				}
			}, 200);
		}
	};
}
