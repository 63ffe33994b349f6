/*
 * Converts density-independent pixels to pixels by the screen density, rounded to the nearest
 * whole pixel: 16 dp at density 2.625 gives 42, and 10 dp gives 26.25, rounded to 26.
 */
package com.melvora.audioplayer.util;

import android.content.Context;

public class DimenUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
