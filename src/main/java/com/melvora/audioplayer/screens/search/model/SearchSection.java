/*
 * Groups search items into one section with a section type and a row layout id, and names the
 * section after the type of its items.
 */
package com.melvora.audioplayer.screens.search.model;

import java.util.ArrayList;

public class SearchSection {
    private ArrayList<SearchItem> items = new ArrayList<>();
    private int sectionType;
    private int layoutResId;

    public SearchSection(int sectionType, int layoutResId, ArrayList<SearchItem> items) {
        this.sectionType = sectionType;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    public ArrayList<SearchItem> getItems() {
        return this.items;
    }

    public int getSectionType() {
        return sectionType;
    }

    /**
     * The title depends only on the first item's type, so a first item of type 4 gives
     * "Playlists". A null or empty list, or an unknown type, gives an empty title.
     */
    public String getTitle() {
        try {
            if (items != null && items.size() > 0) {
                if (items.get(0).getType() == 0 || items.get(0).getType() == 3) {
                    return "Tracks";
                } else if (items.get(0).getType() == 1 || items.get(0).getType() == 4) {
                    return "Playlists";
                } else if (items.get(0).getType() == 2 || items.get(0).getType() == 5) {
                    return "Artists";
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
