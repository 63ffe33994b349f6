/*
 * Holds the data for one clickable action icon: its icon resource, a 1-based position that
 * SMLFilterView turns into a child index in its action row, an enabled flag, and the click
 * callback that the hosting view forwards each tap to. All fields are set only in the constructor.
 */
package com.melvora.audioplayer.libs.songfragment.action;

import android.view.View;

public class ActionItem {
    private int iconRes;
    private String title;
    private boolean enabled;
    private OnItemClickListener listener;
    private int position;

    public ActionItem(int position, String title, int iconRes, boolean enabled, OnItemClickListener clickListener) {
        this.position = position;
        this.title = title;
        this.iconRes = iconRes;
        this.enabled = enabled;
        this.listener = clickListener;
    }

    public int getPosition() {
        return position;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public interface OnItemClickListener {
        void onClick(View view);
    }
}
