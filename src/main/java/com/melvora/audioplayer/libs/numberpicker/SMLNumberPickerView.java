/*
 * Sets a NumberPicker's range once, in the constructor used when a layout is inflated, from styled
 * attributes.
 */
package com.melvora.audioplayer.libs.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.melvora.audioplayer.R;

/**
 * NumberPicker whose range comes from the npMinValue and npMaxValue layout attributes (0 and 59
 * when absent).
 */
public class SMLNumberPickerView extends NumberPicker {

    public SMLNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the SMLNumberPickerView attribute set is read; a missing attribute falls back to
        // the default passed to getInt.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SMLNumberPickerView);
        try {
            setMinValue(ta.getInt(R.styleable.SMLNumberPickerView_npMinValue, 0));
            setMaxValue(ta.getInt(R.styleable.SMLNumberPickerView_npMaxValue, 59));
        } finally {
            // recycle sits in finally so the TypedArray is given back even if a setter throws.
            ta.recycle();
        }
    }
}
