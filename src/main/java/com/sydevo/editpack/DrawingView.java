package com.sydevo.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import images.tovideo.utils.Utils;

import java.util.ArrayList;

/**
 * Transparent layer of width x height pixels that shows the strokes of a photo. In view state 1
 * a finger draws new strokes with the current colour and width; in state 0 it only shows them and
 * lets every touch through to the views below.
 */
public class DrawingView extends View {

    ArrayList<IPathInfo> pathArr = new ArrayList<IPathInfo>();
    Path currentPath;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int paintColor = Color.BLACK;
    float strokeWidth = Utils.dpToPx(4);
    int viewState = 0;
    int viewWidth, viewHeight;
    float lastX, lastY;

    public DrawingView(Context context, int state, int width, int height) {
        super(context);
        viewWidth = width;
        viewHeight = height;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setViewState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (IPathInfo info : pathArr) {
            paint.setColor(info.color);
            paint.setStrokeWidth(info.strokeWidth);
            canvas.drawPath(info.path, paint);
        }
        if (currentPath != null) {
            paint.setColor(paintColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewState == 0)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Smooths the stroke through the midpoints of the sampled points.
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    // A tap without a move still leaves a dot.
                    currentPath.lineTo(x + 0.1f, y);
                    pathArr.add(new IPathInfo(currentPath, paintColor, strokeWidth));
                    currentPath = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 1 draws strokes with the finger, 0 only shows them.
     */
    public void setViewState(int state) {
        viewState = state;
        currentPath = null;
    }

    /**
     * Shows the given strokes, copying the list; null shows none.
     */
    public void setPathArr(ArrayList<IPathInfo> patharr) {
        pathArr = new ArrayList<IPathInfo>();
        if (patharr != null)
            pathArr.addAll(patharr);
        invalidate();
    }

    /**
     * A copy of the strokes shown now, oldest first.
     */
    public ArrayList<IPathInfo> getPathArr() {
        return new ArrayList<IPathInfo>(pathArr);
    }

    public void resetCanvas() {
        pathArr.clear();
        currentPath = null;
        invalidate();
    }

    public void undo() {
        if (pathArr.size() > 0) {
            pathArr.remove(pathArr.size() - 1);
            invalidate();
        }
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }
}
