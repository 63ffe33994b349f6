/*
 * Spaces two-column grid items by adapter position. Even positions get the full side spacing on
 * the left and half the centre gap on the right, odd positions the mirror image, and every item
 * gets the same top and bottom spacing.
 */
package com.melvora.audioplayer.libs.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlternatingSpacingDecoration extends RecyclerView.ItemDecoration {

    private int sideSpacing;
    private int centerSpacing;
    private int topSpacing;
    private int bottomSpacing;

    public AlternatingSpacingDecoration(int sideSpacing, int centerSpacing, int topSpacing, int bottomSpacing) {
        this.sideSpacing = sideSpacing;
        this.centerSpacing = centerSpacing;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // A position of -1 gives -1 % 2 == -1 in Java, so it takes the odd branch.
        if (position % 2 == 0) {
            outRect.left = sideSpacing;
            // Half the centre gap on each neighbour adds up to the full gap: 16 gives 8 + 8.
            // Integer division drops an odd remainder, so 15 gives 7 + 7.
            outRect.right = (centerSpacing / 2);
        } else {
            outRect.left = (centerSpacing / 2);
            outRect.right = sideSpacing;
        }

        outRect.top = topSpacing;
        outRect.bottom = bottomSpacing;
    }
}
