/*
 * Stand-in for the DragTextView library's listener interface com.esc.dragtextview
 * .TextManagerListener: what a DragTextView reports to the screen that holds it (the Context it
 * was made with).
 */
package com.esc.dragtextview;

import android.view.View;
import android.widget.FrameLayout;

public interface TextManagerListener {

    /** The delete handle was tapped (after onAddViewListener named the view it belongs to). */
    void onTextDeleteTapListener();

    /** The view became the one being worked on: when it is first attached, and before its handles act. */
    void onAddViewListener(DragTextView view);

    /** A drag or zoom moved or resized the view; the params are a copy of its new ones. */
    void onLayoutParamsTvModified(FrameLayout.LayoutParams params);

    /** Asked at each zoom step; true while shrinking stops it, as the text is as small as allowed. */
    boolean onSizeLessExceed(boolean isSizeIncrease);

    /** A finger went down on the text; the view given is the text, two levels inside the DragTextView. */
    void onTapListener(View view);

    void onSingleTapOnTextView();

    void onDoubleTapOnTextView();
}
