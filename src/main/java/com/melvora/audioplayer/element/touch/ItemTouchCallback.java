/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. A long press starts a
 * vertical drag, and each time the row crosses another, the ItemMoveListener gets the pair of
 * adapter positions. The dragged view holder must implement DragStateListener and is told when the
 * drag starts and ends.
 */
package com.melvora.audioplayer.element.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener listener;


    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe gestures are off, so the swipe flags below do not let the user swipe rows away.
        return false;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder for the idle state, so the cast happens only for an
        // active drag or swipe.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((DragStateListener) viewHolder).onDragStarted();
        }


        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Called once the interaction and its settle animation end; it pairs with the
        // onDragStarted call above.
        super.clearView(recyclerView, viewHolder);
        ((DragStateListener) viewHolder).onDragFinished();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Reports positions before the move: dragging row 2 over row 3 reports (2, 3), and the
        // listener must move the item in its adapter. Returning true tells the helper the move
        // happened.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

        listener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
