/*
 * Stand-in for the listener of the DraggableGridView library (com.animoto.android.views): told
 * when a dragged cell is dropped on another place.
 */
package com.animoto.android.views;

public interface OnRearrangeListener {

    /** Called before the grid moves the child at oldIndex to newIndex. */
    void onRearrange(int oldIndex, int newIndex);
}
