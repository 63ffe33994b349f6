/*
 * Base activity that pairs every startActivity call with a slide-in animation and every finish or
 * back press with the reverse slide. On back press it also tries to show ad unit 7778 to users
 * without pro status, and ignores any failure in doing so.
 */
package com.melvora.audioplayer.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.melvora.audioplayer.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    public void applyEnterTransition() {
        // overridePendingTransition only affects the transition that was just requested, so these
        // helpers have to run right after startActivity or finish, as the overrides below do.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void applyExitTransition() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyEnterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        applyExitTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitTransition();

        if (!LMApplication.getInstance().getBillingManager().getAdsFacade().getProStatus().isPro()) {

            // Any exception from the ad call is swallowed, so a failure there does not break back
            // navigation.
            try {
                LMApplication.getInstance().getBillingManager().getAdsFacade().getAdsManager().getAdUnits().showUnit(7778);

            } catch (Exception e) {
            }

        }

    }

}
