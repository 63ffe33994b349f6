/*
 * Settings screen with a back toolbar and rows for equalizer, rating, licence, feedback mail, app
 * sharing, privacy policy and terms. Three paths open the equalizer page: the row's click logic, a
 * local "SHOW_EQUALIZER" broadcast, and onActivityResult. The receiver is registered in onCreate
 * and unregistered in onDestroy, so the two calls must stay paired on the same
 * LocalBroadcastManager. Users who are not pro also get a banner from the ads manager.
 */
package com.melvora.audioplayer.screens.setting.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.util.AppHelper;
import com.melvora.audioplayer.util.WindowUtils;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.common.ErrorCallback;
import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.libs.songfragment.action.ActionItem;
import com.melvora.audioplayer.libs.songfragment.toolbar.SMLToolbarView;
import com.melvora.audioplayer.libs.songfragment.toolbar.ToolbarConfig;
import com.melvora.audioplayer.screens.rate.RateAppDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private SMLToolbarView toolbar;
    /**
     * Each row is looked up in onCreate and used only to attach its click listener.
     */
    private RelativeLayout equalizerItem,rateItem,licenceItem,feedbackItem,shareItem,policyItem,termItem;

    private BroadcastReceiver equalizerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter already limits it to
            // "SHOW_EQUALIZER", so another action delivered here does nothing.
            if("SHOW_EQUALIZER".equals(intent.getAction())) {
                openEqualizer();
            }
        }
    };

    /**
     * Calls the callback at once, on the same thread, with a null error and code 0, so the
     * equalizer click logic runs right away.
     */
    private void runWithCallback(final ErrorCallback callback) {
        callback.onResult(null,0);
    }



    private void openEqualizer() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://eq.app-site.example/openEqual"));
        startActivity(i);
    }

    /**
     * Worked cases: requestCode 1011 with RESULT_CANCELED still opens the equalizer; any other
     * code with RESULT_OK opens it; any other code with RESULT_CANCELED does not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Open the equalizer once the ad screen for request 1011 returns, or on any non-cancelled result
        if(requestCode == 1011 || resultCode != RESULT_CANCELED) {
            openEqualizer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(LMApplication.getInstance().getApplicationContext())
                .registerReceiver(equalizerReceiver,new IntentFilter("SHOW_EQUALIZER"));

        WindowUtils.setFullScreen(getWindow());
        List<ActionItem> actions = new ArrayList<>();
        // The only left toolbar action; it goes back using the activity's normal back handling.
        actions.add(new ActionItem(1, getString(R.string.back), R.drawable.ic_back, true, new ActionItem.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));

        ToolbarConfig config = new ToolbarConfig();
        config.setTitle(getString(R.string.setting));
        config.setLeftActions(actions);

        toolbar = findViewById(R.id.smlToolbarView);
        toolbar.applyConfig(config);

        equalizerItem = findViewById(R.id.itemEqualizer);
        rateItem = findViewById(R.id.itemRate);
        licenceItem = findViewById(R.id.itemLicence);
        feedbackItem = findViewById(R.id.itemFeedback);
        shareItem = findViewById(R.id.itemShare);
        policyItem = findViewById(R.id.itemPolicy);
        termItem = findViewById(R.id.itemTerm);

        equalizerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the application-wide isActive flag before the branch below runs.
                LMApplication.getInstance().isActive = true;
                runWithCallback(new ErrorCallback() {
                    @Override
                    public void onResult(Error e, int resultCode) {
                        // Decision order: offline opens the equalizer at once; online and pro
                        // opens it at once; online and not pro only schedules screen broadcast
                        // 7772 when canShowAd(7772) allows it, without opening anything here. If
                        // canShowAd returns false, the click has no visible effect.
                        if(!AppHelper.getInstance(getApplicationContext()).isNetworkAvailable()) {
                            openEqualizer();
                        }else {

                            if(LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()){
                                openEqualizer();
                            }else {
                                if (LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().canShowAd(7772)) {
                                    LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().scheduleScreenBroadcast(7772);

                                }
                            }
                        }
                    }
                });
            }
        });

        rateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RateAppDialog is started as an activity through an explicit Intent, not shown as
                // a fragment.
                Intent intent = new Intent(SettingActivity.this, RateAppDialog.class);
                startActivity(intent);
            }
        });

        licenceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/license.html"));
                startActivity(i);
            }
        });

        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String appName = AppHelper.getInstance(SettingActivity.this).getAppName();
                String versionName = AppHelper.getInstance(SettingActivity.this).getVersionName();
                String androidVersion = AppHelper.getInstance(SettingActivity.this).getAndroidVersion();
                String deviceName = AppHelper.getInstance(SettingActivity.this).getDeviceName();

                // Fills the contact body template with app name, version, Android version and
                // device name, in that argument order.
                String body = getString(R.string.body_contact,appName,versionName,androidVersion,deviceName);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                // setData clears the type set just above, so only the mailto: scheme decides which
                // apps can handle the intent.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL,  new String[]{getString(R.string.email_address_contact)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_contact,getString(R.string.app_name)));
                intent.putExtra(Intent.EXTRA_TEXT, body);
                // Starts mail only if some app can handle it; otherwise it shows a toast instead
                // of throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }else {
                    Toast.makeText(LMApplication.getInstance().getApplicationContext(),getString(R.string.no_client_sendmail),Toast.LENGTH_SHORT).show();
                }
            }
        });

        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.getInstance(LMApplication.getInstance().getApplicationContext()).shareApp();
            }
        });

        policyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/privacypolicy.html"));
                startActivity(i);
            }
        });

        termItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/tos.html"));
                startActivity(i);
            }
        });

        // The pro check is made once in onCreate, so a change in status while the screen is open
        // does not add or remove the banner.
        if (!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {
            LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().showBanner(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same application-context LocalBroadcastManager as registration, which removes
        // the receiver from that manager.
        LocalBroadcastManager.getInstance(LMApplication.getInstance().getApplicationContext())
                .unregisterReceiver(equalizerReceiver);
    }
}
