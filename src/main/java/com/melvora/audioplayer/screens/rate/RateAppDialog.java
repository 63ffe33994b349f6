/*
 * Shows a star-rating prompt and, when the rate button is pressed, sends the user on according to
 * the last rating picked. A rating above 3 stars opens the store listing; anything else opens an
 * email composer prefilled with app and device details. The rating bar listener records the choice
 * in selectedRating and in a preference flag. The button listener reads it after a 50 ms delay,
 * and either path ends by finishing the activity.
 */
package com.melvora.audioplayer.screens.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.DefaultActivity;
import com.melvora.audioplayer.util.AppHelper;
import com.melvora.audioplayer.util.Preferences;
import com.willy.ratingbar.ScaleRatingBar;
import com.willy.ratingbar.BaseRatingBar;

public class RateAppDialog extends DefaultActivity {

    private TextView txtTitle;
    private TextView txtContent;
    private ScaleRatingBar simpleRatingBar;
    private RelativeLayout rlRatenow;

    /**
     * Holds the last rating chosen. It stays 0 until the bar is touched, so pressing the button
     * first takes the email path.
     */
    private float selectedRating = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app_dialog);

        txtTitle = findViewById(R.id.txtTitle);
        txtContent = findViewById(R.id.txtContent);
        simpleRatingBar = findViewById(R.id.simpleRatingBar);

        simpleRatingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating) {
                // Marks that the user touched the bar, whatever value was picked; the value itself
                // is kept only in selectedRating.
                Preferences.putInt("IsClickRate", 1);
                selectedRating = rating;
            }
        });

        rlRatenow = findViewById(R.id.rlRatenow);
        rlRatenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Handler handler;
                // The test is strictly above 3: a rating of 4 or 5 opens the store, while 3 or
                // less (or no rating, 0) opens the email composer. Both branches post their work
                // 50 ms later on a Handler created on the main thread.
                if(selectedRating > 3) {
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melvora.audioplayer"));
                                    // Checked as the email path below is, so a device without a
                                    // store app gets a toast instead of ActivityNotFoundException.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "No store app is installed.", Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }
                            });
                        }
                    }, 50);
                }else {
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These four values are passed as the body_contact string's
                                    // format arguments in this order, so the order must match that
                                    // resource's placeholders.
                                    String appName = AppHelper.getInstance(getApplicationContext()).getAppName();
                                    String versionName = AppHelper.getInstance(getApplicationContext()).getVersionName();
                                    String androidVersion = AppHelper.getInstance(getApplicationContext()).getAndroidVersion();
                                    String deviceName = AppHelper.getInstance(getApplicationContext()).getDeviceName();
                                    String body = getString(R.string.body_contact, appName, versionName, androidVersion, deviceName);
                                    // ACTION_SENDTO with a mailto: URI limits the target to apps
                                    // that handle email. Recipient, subject (built from app_name)
                                    // and body travel as extras.
                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setType("message/rfc822");
                                    intent.setData(Uri.parse("mailto:"));
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.email_address_contact)});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_contact, getString(R.string.app_name)));
                                    intent.putExtra(Intent.EXTRA_TEXT, body);
                                    // Without this check, startActivity would throw when no mail
                                    // app is installed; a toast is shown instead.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);

                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_client_sendmail), Toast.LENGTH_SHORT).show();
                                    }
                                    // Called on both outcomes, so the dialog closes whether or not
                                    // anything could be opened.
                                    finish();
                                }
                            });
                        }
                    }, 50);
                }


            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations leaves this screen with no transition animation.
        overridePendingTransition(0, 0);
    }
}
