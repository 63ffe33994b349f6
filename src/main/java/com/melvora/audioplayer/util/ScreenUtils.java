/*
 * Reads sizes from display metrics, system resources and the theme; any lookup that finds nothing
 * gives 0 instead of failing.
 */
package com.melvora.audioplayer.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes of the screen and the system bars, in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute is false when the theme lacks actionBarSize; otherwise the dimension is
        // converted to pixels, so 56 dp at density 2 gives 112.
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getToolbarHeight(Context context) {
        return getActionBarHeight(context);
    }
}
