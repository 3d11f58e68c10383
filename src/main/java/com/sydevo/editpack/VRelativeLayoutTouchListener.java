/*
 * Detects vertical swipes on a view and forwards them to PhotoEditorActivity as swipeTopToBottom
 * or swipeBottomToTop. It stores the finger position on ACTION_DOWN and compares it with the
 * position on ACTION_UP. A move counts only if it exceeds 100 pixels on an axis, and the
 * horizontal axis is checked first. The horizontal callbacks do nothing.
 */
package com.sydevo.editpack;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class VRelativeLayoutTouchListener implements View.OnTouchListener {

    private Activity activity;

    public VRelativeLayoutTouchListener(Activity activity) {
        this.activity = activity;
    }

    static final int MIN_DISTANCE = 100;
    static final String logTag = "ActivitySwipeDetector";
    private float downX, downY, upX, upY;

    public void onLeftToRightSwipe() {
    }

    public void onRightToLeftSwipe() {

    }

    public void onTopToBottomSwipe() {
        ((PhotoEditorActivity) activity).swipeTopToBottom();
    }

    public void onBottomToTopSwipe() {
        ((PhotoEditorActivity) activity).swipeBottomToTop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true claims the gesture, so the matching ACTION_UP is delivered to this
            // listener.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // Each delta is down minus up, so a negative value means the finger moved right or
                // down.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        // A horizontal match returns before the vertical test runs. For example,
                        // down (50,50) and up (300,400) give deltaX -250 and deltaY -350, and only
                        // the left-to-right callback fires.
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                } else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                }

                // swipe vertical?
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        this.onTopToBottomSwipe();
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe();
                        return true;
                    }
                } else {
                    Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long vertically, need at least " + MIN_DISTANCE);
                }

                // Returns false when the move is 100 pixels or less on both axes, and for every
                // action other than down and up.
                return false;
        }
        return false;
    }
}
