package com.melvora.audioplayer.screens.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.model.Song;
import com.melvora.audioplayer.data.broadcast.ReceiverUtils;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.element.coreplayer.constants.PlayerActions;
import com.melvora.audioplayer.element.coreplayer.item.PlaybackItem;
import com.melvora.audioplayer.element.coreplayer.service.PlaybackController;
import com.melvora.audioplayer.element.permission.PermissionHelper;
import com.melvora.audioplayer.libs.viewpager.NoneSwipeViewPager;
import com.melvora.audioplayer.screens.artists.ui.ArtistsFragment;
import com.melvora.audioplayer.screens.folder.ui.FolderListFragment;
import com.melvora.audioplayer.screens.home.adapter.HomePagerAdapter;
import com.melvora.audioplayer.screens.home.navigation.BottomNavigationHelper;
import com.melvora.audioplayer.screens.permission.AskPermission;
import com.melvora.audioplayer.screens.player.ui.MiniPlayer;
import com.melvora.audioplayer.screens.playlists.ui.PlaylistsFragment;
import com.melvora.audioplayer.screens.search.ui.SearchFragment;
import com.melvora.audioplayer.screens.tracks.ui.TrackFragment;
import com.melvora.audioplayer.util.WindowUtils;

/**
 * Home screen with five tabs switched only from the bottom navigation, plus a mini player kept
 * current by playback broadcasts.
 */
public class MainActivity extends PlayerActivity {

    private NoneSwipeViewPager viewPager;

    private MiniPlayer miniPlayer;
    
    private MenuItem selectedMenuItem;
    
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Page indices must match the order setupViewPager adds fragments: playlists 0, tracks
            // 1, search 2, artists 3, folders 4.
            switch (item.getItemId()) {
                case R.id.tabPlaylist:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.tabTrack:
                    viewPager.setCurrentItem(1);
                    // Opening the tracks tab also starts an ad load for non-premium users;
                    // exceptions from it are ignored so the tab switch still returns true.
                    if(!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()){
                        try {
                            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7776);
                        }catch (Exception e){}
                    }
                    return true;
                case R.id.tabSearch:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.tabArtist:
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.tabFolder:
                    viewPager.setCurrentItem(4);
                    return true;
            }

            // Unknown item ids reject the selection.
            return false;
        }
    };

    /**
     * Insertion order here fixes page positions, which navigationListener and onPageSelected both
     * rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());

        PlaylistsFragment playlistsFragment = new PlaylistsFragment();
        homePagerAdapter.addFragment(playlistsFragment);

        TrackFragment songsFragment = new TrackFragment();
        homePagerAdapter.addFragment(songsFragment);

        SearchFragment searchFragment = new SearchFragment();
        homePagerAdapter.addFragment(searchFragment);

        ArtistsFragment artistsFragment = new ArtistsFragment();
        homePagerAdapter.addFragment(artistsFragment);

        FolderListFragment folderListFragment = new FolderListFragment();
        homePagerAdapter.addFragment(folderListFragment);
        
        viewPager.setAdapter(homePagerAdapter);
    }

    private void setupLayout() {
        setContentView(R.layout.activity_main);

        miniPlayer = findViewById(R.id.miniPlayer);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        // Keeps every tab labeled at a fixed width; if the internal field is absent the view keeps
        // its default behavior.
        BottomNavigationHelper.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        viewPager = findViewById(R.id.viewPager);
        // Swiping is off, so pages change only through the bottom navigation.
        viewPager.setPagingEnabled(false);

        // A limit of 5 keeps all five pages alive, so switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Before any page change the first menu item is taken as checked, so it is the one
                // cleared on the first selection.
                MenuItem previousMenuItem = selectedMenuItem != null ? selectedMenuItem : bottomNavigation.getMenu().getItem(0);

                previousMenuItem.setChecked(false);

                // position indexes the menu directly, so menu item order must match page order.
                bottomNavigation.getMenu().getItem(position).setChecked(true);

                selectedMenuItem = bottomNavigation.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        setupViewPager(viewPager);
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED);
        filter.addAction(PlayerActions.ACTION_METADATA_CHANGED);
        filter.addAction(PlayerActions.ACTION_QUEUE_CHANGED);
        filter.addAction(PlayerActions.ACTION_DURATION_CHANGED);
        filter.addAction(PlayerActions.ACTION_EXIT_NOW_PLAYING);
        filter.addAction("kREQUEST_PERMISSION_FOR_RINGTONE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(playerReceiver, filter);

        ReceiverUtils.registerReceiver(this, trackChangedReceiver, "Intent.database.action.TrackChanged");
    }

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // miniPlayer is checked because receivers are registered in onCreate, while
            // setupLayout may wait for the permission screen to return.
            if (intent.getAction().equals(PlayerActions.ACTION_PLAYBACK_STATE_CHANGED)) {
                if (miniPlayer != null) {
                    Bundle bundle = intent.getExtras();

                    if (bundle != null) {
                        // A missing EXTRA_STATE reads as 0 from Bundle.getInt.
                        int state = bundle.getInt(PlayerActions.EXTRA_STATE);

                        miniPlayer.onPlayerStateChanged(state);
                    }
                }
            }
            else if (intent.getAction().equals(PlayerActions.ACTION_METADATA_CHANGED)) {
                if (miniPlayer != null) {
                    Bundle bundle = intent.getExtras();

                    if (bundle != null) {
                        PlaybackItem song = bundle.getParcelable(PlayerActions.EXTRA_METADATA);

                        miniPlayer.onTrackChanged(song);
                    }
                }
            }
            else if (intent.getAction().equals(PlayerActions.ACTION_QUEUE_CHANGED)) {

            }
            else if(intent.getAction().equals(PlayerActions.ACTION_DURATION_CHANGED)){
                if (miniPlayer != null) {
                    Bundle bundle = intent.getExtras();

                    if (bundle != null) {
                        // Missing values read as 0, so the mini player gets a zero position and
                        // total.
                        long playerPosition = bundle.getLong(PlayerActions.EXTRA_DURATION_CURRENT);
                        long totalDuration = bundle.getLong(PlayerActions.EXTRA_DURATION_TOTAL);
                        miniPlayer.updateProgress(playerPosition, totalDuration);
                    }
                }
            }
            else if(intent.getAction().equals(PlayerActions.ACTION_EXIT_NOW_PLAYING))
            {
                if (miniPlayer != null) {
                    miniPlayer.attachVideoView();
                }
            }
            else if(intent.getAction().equals("kREQUEST_PERMISSION_FOR_RINGTONE"))
            {
                // Write-settings access is a runtime grant from API 23; if it is not yet granted,
                // the system settings page is opened for the user to allow it.
                if (Build.VERSION.SDK_INT >= 23) {
                    if(Settings.System.canWrite(MainActivity.this))
                    {
                    }
                    else
                    {
                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI opens the settings screen for this app only.
                        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(settingsIntent);
                    }
                }
            }

        }
    };

    private BroadcastReceiver trackChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Intent.database.action.TrackChanged")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Song changedSong = extras.getParcelable("CHANGED_OBJECTS");
                    // Refreshes only when the edited song is the one playing, and passes the
                    // controller's current item rather than the copy from the broadcast.
                    if (PlaybackController.getInstance().isCurrentTrack(changedSong)) {

                        if (miniPlayer != null) {
                            miniPlayer.onTrackChanged(PlaybackController.getInstance().getCurrentItem());
                        }
                    }
                }
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the permission screen started in onCreate: 1 builds the layout, 0 closes the
        // activity, and any other code does neither.
        if(requestCode == 1)
        {
                if(resultCode == 1) {
                    setupLayout();
                }
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LMApplication.getApplicationInstance().showProPrompt = true;
        WindowUtils.setFullScreen(getWindow());
        registerReceivers();
        // The layout is built only once storage permissions are held; otherwise it waits for
        // onActivityResult with request code 1.
        if(PermissionHelper.hasPermissions(this, LMApplication.storagePermissions)) {
            setupLayout();
        }else{
            Intent intent = new Intent(this,AskPermission.class);
            startActivityForResult(intent,1);
        }
        if(!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()){
            LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
        if(!LMApplication.getApplicationInstance().getBillingManager().getAdsFacade().getProStatus().isPro()){
            com.google.firebase.fcm.jobs.a_2.a(this.getApplicationContext()).a();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    private void unregisterReceivers(){
        if (playerReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(playerReceiver);
        }

        ReceiverUtils.unregisterReceiver(this, trackChangedReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // miniPlayer is null until setupLayout has run; when playback is active, returning to the
        // screen resyncs it and reattaches its video view.
        if (miniPlayer != null) {
            if(PlaybackController.getInstance().isActive()) {
                miniPlayer.refresh();
                miniPlayer.attachVideoView();
            }
        }
    }
}
