/*
 * Implemented by the view holders that ItemTouchCallback casts to, and told when a touch drag on
 * one of them starts and ends.
 */
package com.melvora.audioplayer.element.touch;

public interface DragStateListener {

    void onDragStarted();

    void onDragFinished();
}
