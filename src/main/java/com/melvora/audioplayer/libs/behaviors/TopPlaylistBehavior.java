/*
 * CoordinatorLayout behaviour that moves its child whenever a sibling AppBarLayout changes.
 */
package com.melvora.audioplayer.libs.behaviors;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public class TopPlaylistBehavior extends CoordinatorLayout.Behavior {
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Negating the bar's top offsets the child against the bar's movement: a top of -120 gives
        // a translation of +120. Returning true tells the parent the child changed.
        child.setTranslationY(-dependency.getTop());
        return true;
    }
}
