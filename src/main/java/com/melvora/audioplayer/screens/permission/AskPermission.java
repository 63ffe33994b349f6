/*
 * Gates the app on storage permissions. When every permission in LMApplication.storagePermissions
 * is already held, it sets result 1 and finishes. Otherwise it shows a full-screen prompt whose OK
 * button asks PermissionHelper to request them. The system's answer is forwarded to
 * PermissionHelper.handleResult, and the granted callback checks the full set again before
 * finishing with result 1.
 */
package com.melvora.audioplayer.screens.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvora.audioplayer.R;
import com.melvora.audioplayer.common.BaseActivity;
import com.melvora.audioplayer.common.LMApplication;
import com.melvora.audioplayer.element.permission.PermissionCallback;
import com.melvora.audioplayer.element.permission.PermissionHelper;
import com.melvora.audioplayer.util.WindowUtils;

public class AskPermission extends BaseActivity {

    private ImageView okButton;

    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            // Checks the whole set again, so the screen stays open unless every storage permission
            // is held.
            if (PermissionHelper.hasPermissions(AskPermission.this, LMApplication.storagePermissions)) {
                setResult(1);
                finish();
            }
        }

        @Override
        public void onPermissionDenied() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setFullScreen(getWindow());
        // finish() does not stop onCreate, so the layout below is still set and wired before the
        // activity closes.
        if (PermissionHelper.hasPermissions(this, LMApplication.storagePermissions)) {
            setResult(1);
            finish();
        }

        setContentView(R.layout.activity_ask_permission);

        okButton = findViewById(R.id.imgButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermissions(AskPermission.this, LMApplication.storagePermissions,
                        permissionCallback);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }
}
