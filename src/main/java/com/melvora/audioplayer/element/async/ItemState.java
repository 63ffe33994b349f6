/*
 * Mutable snapshot of a load: the item list, a loading flag and a position, each set
 * independently. Only the items can be read back.
 */
package com.melvora.audioplayer.element.async;

import java.util.ArrayList;

public class ItemState<T> {
    private ArrayList<T> items = new ArrayList<>();
    private boolean loading = false;
    private int position = 0;

    public ArrayList<T> getItems() {
        return this.items;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setItems(ArrayList<T> items) {
        this.items = items;
    }
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
