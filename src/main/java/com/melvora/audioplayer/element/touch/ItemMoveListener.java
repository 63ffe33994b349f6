/*
 * Receives ItemTouchCallback's reorder and dismiss events as adapter positions.
 */
package com.melvora.audioplayer.element.touch;

public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
