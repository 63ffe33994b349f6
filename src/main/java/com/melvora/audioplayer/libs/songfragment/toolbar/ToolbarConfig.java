/*
 * Holds the title, the subtitle and the left and right action lists that
 * SMLToolbarView.applyConfig reads. Both lists start empty, so a side that is never set adds no
 * icons. The setters store the given list itself, and applyConfig reads its size, so any list
 * passed in must be non-null.
 */
package com.melvora.audioplayer.libs.songfragment.toolbar;

import com.melvora.audioplayer.libs.songfragment.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ToolbarConfig {
    private String title;
    private String subTitle;
    private List<ActionItem> leftActions = new ArrayList<>();
    private List<ActionItem> rightActions = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLeftActions(List<ActionItem> leftActions) {
        this.leftActions = leftActions;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setRightActions(List<ActionItem> rightActions) {
        this.rightActions = rightActions;
    }

    public List<ActionItem> getLeftActions() {
        return leftActions;
    }

    public List<ActionItem> getRightActions() {
        return rightActions;
    }
}
