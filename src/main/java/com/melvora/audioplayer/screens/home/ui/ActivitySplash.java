package com.melvora.audioplayer.screens.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melvora.audioplayer.common.ErrorCallback;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.coreplayer.connection.PlayerActivity;
import com.melvora.audioplayer.util.AppHelper;
import com.melvora.audioplayer.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Launch screen that leaves for MainActivity when offline, when premium, when no ad can show,
 * after an activity result with request code 1011, or on a SHOW_HOME broadcast.
 */
public class ActivitySplash extends PlayerActivity {

    /**
     * Calls back at once with no error and operation id 0, so the checks below run during onCreate
     * itself.
     */
    private  void  runAfterInit(ErrorCallback callback) {
        callback.onResult(null,0);
    }

    private void openMainActivity() {
        Intent intent = new Intent(ActivitySplash.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the ad screen reports back, the main screen opens.
        if(requestCode == 1011) {
            openMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so the receiver lives exactly as long as this activity.
        LocalBroadcastManager.getInstance(LMApplication.getApplicationInstance().getApplicationContext()).registerReceiver(showHomeReceiver,new IntentFilter("SHOW_HOME"));
        runAfterInit( new ErrorCallback()
        {
            @Override
            public void onResult(Error error,int operationId) {
                // Offline and premium users skip the ad. When the ad is not ready, the main screen
                // opens at once; otherwise SHOW_HOME or an activity result leaves the splash.
                if(!AppHelper.getInstance(getApplicationContext()).isNetworkAvailable()){
                    openMainActivity();
                    return;
                }
                if(LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()){
                    openMainActivity();
                    return;
                }
                if(LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().canShowAd(7770)){
                    LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().scheduleScreenBroadcast(7770);
                } else {
                    openMainActivity();
                }
            }
        });
        // Written only on the first launch; later launches find InitializeDate set and keep the
        // stored date, version code and flag.
        if(Preferences.getString("InitializeDate","").isEmpty()){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Preferences.put("InitializeDate",simpleDateFormat.format(new Date()));
            Preferences.put("InitializeVersionCode", AppHelper.getInstance(LMApplication.getApplicationInstance()).getVersionCode());
            Preferences.put("NoAdsFirst12HoursInit",false);
        }
    }
    private BroadcastReceiver showHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction() == "SHOW_HOME"){
                openMainActivity();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showHomeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
