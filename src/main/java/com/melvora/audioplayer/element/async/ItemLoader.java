/*
 * Holds a loader's item list, a pending list, a shared ItemState and the callback that receives
 * state updates. setMode, onState and onMessage have empty bodies here and getQuery returns an
 * empty string, so subclasses supply the behaviour.
 */
package com.melvora.audioplayer.element.async;

import android.os.Handler;

import java.util.ArrayList;

public class ItemLoader<T> {
    public static int SORT_BY_NAME = 1;
    public static int SORT_BY_DURATION = 3;
    public static int SORT_NONE = 0;
    public static int SORT_BY_DATE = 2;
    protected StateCallback<T> callback;
    /**
     * new Handler() binds to the Looper of the constructing thread, so an ItemLoader built on a
     * thread without a Looper throws at construction.
     */
    private Handler handler = new Handler();
    protected ArrayList<T> items = new ArrayList<>();
    protected ArrayList<T> pending = new ArrayList<>();
    protected ItemState<T> state = new ItemState<>();

    public interface StateCallback<T> {
        void onState(ItemState<T> itemState);
    }

    /**
     * Returns the live state object rather than a copy, so callers see later changes to it.
     */
    public ItemState<T> getState() {
        return this.state;
    }

    public void setMode(int mode) {
    }

    public void onState(ItemState<T> itemState) {
    }

    public void setCallback(StateCallback<T> stateCallback) {
        this.callback = stateCallback;
    }

    public void onMessage(String query) {
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    /**
     * The text the items are filtered by; loaders that filter override it.
     */
    public String getQuery() {
        return "";
    }
}
