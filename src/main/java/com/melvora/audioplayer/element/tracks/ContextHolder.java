/*
 * Keeps a Context in a package-visible field set by its constructor.
 */
package com.melvora.audioplayer.element.tracks;

import android.content.Context;

public class ContextHolder {

    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
