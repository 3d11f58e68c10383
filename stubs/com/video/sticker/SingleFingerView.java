/*
 * Stand-in for SingleFingerView of the sticker library com.video.sticker: one sticker image on a
 * sticker layer. The view fills the layer (usable as a layout's root) and draws its image turned
 * and scaled around the image's middle. One finger on the image moves it; the round push handle at
 * the image's bottom-right corner, while shown, turns and scales it. Touching a sticker shows its
 * handle and hides those of the other stickers beside it. Touches off the image pass to the views
 * below. getImageX/Y give the top left of the turned image's bounding box in the layer,
 * getImageWidth/Height its size before the turn, and getRotation its turn in degrees (the view
 * itself is not turned).
 */
package com.video.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SingleFingerView extends View {
    private static final int NONE = 0, MOVE = 1, PUSH = 2;

    private final float handleRadius;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String viewTag;
    private boolean pushVisible = true;
    private boolean placed;
    private float centerX, centerY, angle;
    private int imageWidth, imageHeight;

    private int mode = NONE;
    private float lastX, lastY, startRotation;
    private double startAngle, startDistance;
    private int startWidth, startHeight;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        imageWidth = Math.max(1, drawable.getIntrinsicWidth());
        imageHeight = Math.max(1, drawable.getIntrinsicHeight());
        centerX = imageWidth / 2f;
        centerY = imageHeight / 2f;
        placed = false;
        place();
        invalidate();
    }

    /** The drawable given to setDrawable. */
    public Drawable getBitmapDrawable() {
        return drawable;
    }

    public void hidePushView() {
        pushVisible = false;
        invalidate();
    }

    public void showPushView() {
        pushVisible = true;
        invalidate();
    }

    public float getImageX() {
        return getLeft() + centerX - boundsWidth() / 2f;
    }

    public float getImageY() {
        return getTop() + centerY - boundsHeight() / 2f;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** The image's turn in degrees, clockwise. */
    @Override
    public float getRotation() {
        return angle;
    }

    private float boundsWidth() {
        double a = Math.toRadians(angle);
        return (float) (Math.abs(imageWidth * Math.cos(a)) + Math.abs(imageHeight * Math.sin(a)));
    }

    private float boundsHeight() {
        double a = Math.toRadians(angle);
        return (float) (Math.abs(imageWidth * Math.sin(a)) + Math.abs(imageHeight * Math.cos(a)));
    }

    /** A new sticker starts in the middle of the layer, its longer side a third of the layer's shorter one. */
    private void place() {
        if (placed || drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        placed = true;
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(imageWidth, imageHeight);
        imageWidth = Math.max(1, Math.round(imageWidth * scale));
        imageHeight = Math.max(1, Math.round(imageHeight * scale));
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        drawable.setBounds(-imageWidth / 2, -imageHeight / 2, imageWidth - imageWidth / 2, imageHeight - imageHeight / 2);
        drawable.draw(canvas);
        if (pushVisible) {
            canvas.drawRect(-imageWidth / 2f, -imageHeight / 2f, imageWidth / 2f, imageHeight / 2f, framePaint);
            handlePaint.setColor(Color.rgb(33, 150, 243));
            canvas.drawCircle(imageWidth / 2f, imageHeight / 2f, handleRadius, handlePaint);
            canvas.drawCircle(imageWidth / 2f, imageHeight / 2f, handleRadius, framePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (drawable == null) {
                    return false;
                }
                // The touch in the image's own (unturned) frame, its middle at 0,0.
                double a = Math.toRadians(-angle);
                float dx = x - centerX;
                float dy = y - centerY;
                float localX = (float) (dx * Math.cos(a) - dy * Math.sin(a));
                float localY = (float) (dx * Math.sin(a) + dy * Math.cos(a));
                if (pushVisible && Math.hypot(localX - imageWidth / 2f, localY - imageHeight / 2f) <= handleRadius * 1.5f) {
                    mode = PUSH;
                    startAngle = Math.atan2(dy, dx);
                    startDistance = Math.max(1, Math.hypot(dx, dy));
                    startRotation = angle;
                    startWidth = imageWidth;
                    startHeight = imageHeight;
                } else if (Math.abs(localX) <= imageWidth / 2f && Math.abs(localY) <= imageHeight / 2f) {
                    mode = MOVE;
                } else {
                    mode = NONE;
                    return false;
                }
                placed = true;
                selectThis();
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == PUSH) {
                    double scale = Math.hypot(x - centerX, y - centerY) / startDistance;
                    scale = Math.max(scale, 2 * handleRadius / Math.min(startWidth, startHeight));
                    imageWidth = Math.max(1, (int) Math.round(startWidth * scale));
                    imageHeight = Math.max(1, (int) Math.round(startHeight * scale));
                    angle = startRotation + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - startAngle);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Shows this sticker's handle and hides those of the stickers beside it. */
    private void selectThis() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof SingleFingerView && child != this) {
                    ((SingleFingerView) child).hidePushView();
                }
            }
        }
        showPushView();
    }
}
