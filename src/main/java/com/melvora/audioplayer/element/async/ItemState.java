package com.melvora.audioplayer.element.async;

import java.util.ArrayList;

/**
 * Holds an item list, a loading flag and a position; setItems stores the given list itself, not a
 * copy.
 */
public class ItemState<T> {
    private java.util.ArrayList<T> items = new java.util.ArrayList<>();
    private boolean loading = false;
    private int position = 0;

    public ArrayList<T> getItems() {
        return this.items;
    }
    public void setPosition(int i) {
        this.position = i;
    }
    public void setItems(java.util.ArrayList<T> arrayList) {
        this.items = arrayList;
    }
    public void setLoading(boolean v) {
        this.loading = v;
    }
}
