/*
 * Adds top spacing above the first adapter item and bottom spacing below the last one. Every other
 * item gets zero offsets.
 */
package com.melvora.audioplayer.libs.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int bottomSpacing;
    private final int topSpacing;

    public EdgeSpacingDecoration(int topSpacing, int bottomSpacing) {
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);

        // A single-item list matches only the first branch, so it gets the top spacing but no
        // bottom spacing.
        if ( itemPosition == 0)
            outRect.top = this.topSpacing;
        else if (itemPosition == parent.getAdapter().getItemCount() - 1)
            outRect.bottom = this.bottomSpacing;
        else
            outRect.set(0, 0, 0, 0);
    }
}
