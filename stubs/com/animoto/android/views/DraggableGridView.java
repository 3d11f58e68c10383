/*
 * Stand-in for the DraggableGridView library's view com.animoto.android.views.DraggableGridView:
 * lays its children out in rows of three square cells (scrolling up and down when they do not
 * fit), and lets a child be long-pressed and dragged to another cell. On the drop it tells its
 * OnRearrangeListener (oldIndex, newIndex) first, then moves the child to newIndex, the others
 * shifting by one. Touches that a child does not take (its listener returns false) come here.
 */
package com.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class DraggableGridView extends ViewGroup {
    private static final int COLUMNS = 3;

    private final int gap;
    private final int touchSlop;
    private OnRearrangeListener onRearrangeListener;
    private int cellSize;
    private int dragged = -1;
    private float downX, downY, lastY;
    private boolean scrolling;
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            int index = indexAt(downX, downY);
            if (index >= 0 && !scrolling) {
                dragged = index;
                View child = getChildAt(index);
                child.setScaleX(1.1f);
                child.setScaleY(1.1f);
                child.setAlpha(0.8f);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
            }
        }
    };

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(4 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cellSize = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS + 1)) / COLUMNS);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, resolveSize(contentHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + gap + (i % COLUMNS) * (cellSize + gap);
            int top = getPaddingTop() + gap + (i / COLUMNS) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
        scrollTo(0, Math.max(0, Math.min(getScrollY(), maxScroll())));
    }

    private int contentHeight() {
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        return getPaddingTop() + getPaddingBottom() + gap + rows * (cellSize + gap);
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - getHeight());
    }

    /** The dragged child is drawn last, over the others. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (dragged < 0 || dragged >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return dragged;
        }
        return i >= dragged ? i + 1 : i;
    }

    /** The index of the cell under (x, y) in this view, or -1. */
    private int indexAt(float x, float y) {
        int column = (int) ((x - getPaddingLeft() - gap / 2f) / (cellSize + gap));
        int row = (int) ((y + getScrollY() - getPaddingTop() - gap / 2f) / (cellSize + gap));
        if (cellSize <= 0 || x < getPaddingLeft() || column >= COLUMNS || y + getScrollY() < getPaddingTop()) {
            return -1;
        }
        int index = row * COLUMNS + column;
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                scrolling = false;
                dragged = -1;
                postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    View child = getChildAt(dragged);
                    child.setTranslationX(event.getX() - downX);
                    child.setTranslationY(event.getY() - downY);
                } else if (scrolling || Math.abs(event.getY() - downY) > touchSlop
                        || Math.abs(event.getX() - downX) > touchSlop) {
                    scrolling = true;
                    removeCallbacks(startDrag);
                    scrollTo(0, (int) Math.max(0, Math.min(maxScroll(), getScrollY() + lastY - event.getY())));
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragged >= 0) {
                    drop(event.getActionMasked() == MotionEvent.ACTION_UP ? indexAt(event.getX(), event.getY()) : -1);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Ends the drag; a drop on another child's cell moves the dragged child there. */
    private void drop(int target) {
        int from = dragged;
        dragged = -1;
        View child = getChildAt(from);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setScaleX(1f);
        child.setScaleY(1f);
        child.setAlpha(1f);
        if (target >= 0 && target != from) {
            if (onRearrangeListener != null) {
                onRearrangeListener.onRearrange(from, target);
            }
            detachViewFromParent(from);
            attachViewToParent(child, target, child.getLayoutParams());
            requestLayout();
        }
        invalidate();
    }
}
