package com.melvora.audioplayer.element.async;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Base loader with the item lists and a shared ItemState; setMode, onState and onMessage do
 * nothing here, so subclasses supply any behaviour.
 */
public class ItemLoader {
    public static int MODE_LOAD = 1;
    public static int MODE_DONE = 3;
    public static int MODE_NONE = 0;
    public static int MODE_RETRY = 2;
    protected StateCallback callback;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the loader.
     */
    private android.os.Handler handler = new android.os.Handler();
    protected ArrayList items = new ArrayList();
    protected ArrayList pending = new ArrayList();
    protected ItemState state = new ItemState();

    public interface StateCallback {
        void onState(ItemState itemState);
    }

    public ItemState getState() {
        return this.state;
    }

    public void setMode(int i) {
    }

    public void onState(ItemState itemState) {
    }

    public void setCallback(StateCallback stateCallback) {
        this.callback = stateCallback;
    }

    public void onMessage(String str) {
    }

    public ArrayList getItems() {
        return this.items;
    }
}
