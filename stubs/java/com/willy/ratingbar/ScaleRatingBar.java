package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the rating bar library's scaling bar (not served to this build); it behaves as
 * the base bar.
 */
public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        // Draws no scale animation, unlike the real bar.
        super(context, attrs);
    }
}
