/*
 * Two overloads set up a screen's window: one lays content out under a transparent status bar, the
 * other removes the title and the status bar.
 */
package com.melvora.audioplayer.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens: a transparent status bar with the content drawn under it.
 */
public class WindowUtils {

    public static void setFullScreen(Window window) {
        // From Lollipop on, the layout flags let content sit behind the status bar with stable
        // insets, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take
        // effect; older versions only get a translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Hides the status bar altogether. Call it before setContentView.
     */
    public static void setFullScreen(Activity activity, Window window) {
        // requestWindowFeature throws once content has been set, which is why this overload must
        // run before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
