/*
 * Limits how large this LinearLayout is measured: onMeasure shrinks each incoming measure spec to
 * the boundedMaxWidth or boundedMaxHeight attribute before normal LinearLayout measuring runs.
 * Children are clipped to the padded bounds.
 */
package com.melvora.audioplayer.screens.rate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvora.audioplayer.AppStyleables;
import com.melvora.audioplayer.R;

public class BoundedLinearLayout extends LinearLayout {

    private final int maxWidth;
    private final int maxHeight;

    /**
     * Built from code, so no attributes are read and both limits stay 0, which means measuring is
     * never capped.
     */
    public BoundedLinearLayout(Context context) {
        super(context);
        maxWidth = 0;
        maxHeight = 0;

        setClipToPadding(true);
        setClipChildren(true);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both limits are read in pixels and default to 0 (no cap). The TypedArray is recycled
        // once both values are read.
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, AppStyleables.HeaderStyleables.BoundedView);
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.BoundedView_boundedMaxWidth, 0);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.BoundedView_boundedMaxHeight, 0);

        setClipToPadding(true);
        setClipChildren(true);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sw = View.MeasureSpec.getSize(widthMeasureSpec);
        // A cap applies only when it is set and smaller than the offered size, and the mode is
        // kept. For example, an offered 1080 AT_MOST with maxWidth 600 becomes 600 AT_MOST, while
        // an offered 400 stays 400.
        if ((maxWidth > 0) && (maxWidth < sw)) {
            int sm = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, sm);
        }
        int sh = View.MeasureSpec.getSize(heightMeasureSpec);
        if ((maxHeight > 0) && (maxHeight < sh)) {
            int sm = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, sm);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
