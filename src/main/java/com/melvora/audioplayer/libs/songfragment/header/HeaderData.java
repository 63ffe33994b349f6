package com.melvora.audioplayer.libs.songfragment.header;

import com.melvora.audioplayer.libs.songfragment.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data shown by SMLHeaderView. imageUri is handed to Picasso load as the image source, and items
 * feed the header action view.
 */
public class HeaderData {
    private String title = "";
    private String subtitle = "";
    private String imageUri = "LM";
    private List<ActionItem> items = new ArrayList<>();

    public HeaderData() {
        this.items = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * There is no setter, so callers add actions to this returned list directly.
     */
    public List<ActionItem> getItems() {
        return items;
    }
}
