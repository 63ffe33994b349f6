/*
 * Turns touches on a RecyclerView into click and long-click callbacks carrying the item's view and
 * adapter position. onInterceptTouchEvent feeds events to a GestureDetector; a completed single
 * tap makes it return true, and onItemClick fires for the child under the finger. A long press is
 * reported from inside the detector through onItemLongClick. Events are never intercepted, so
 * children and scrolling still receive them.
 */
package com.melvora.audioplayer.libs.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public RecyclerClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report the tap, which
                // onInterceptTouchEvent turns into a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (view != null && RecyclerClickListener.this.listener != null) {
                    RecyclerClickListener.this.listener
                            .onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The child is looked up before the detector runs. Because && short-circuits, the detector
        // never sees events over empty space.
        View view = rv.findChildViewUnder(e.getX(), e.getY());

        if (view != null && this.listener != null && this.gestureDetector.onTouchEvent(e)) {
            this.listener.onItemClick(view, rv.getChildAdapterPosition(view));
        }

        return false;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
    @Override public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept) { }
}
