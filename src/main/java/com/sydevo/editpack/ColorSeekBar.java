/*
 * Draws a horizontal rounded bar shaded evenly through eight fixed colours, with a round thumb at
 * a whole-number position from 0 to 100. A touch or drag moves the thumb to the nearest position
 * and redraws it. It then reports the position, a constant 0 and the colour from getColor, which
 * blends the two neighbouring colours and so matches the gradient under the thumb. barRect and the
 * gradient are set only in onSizeChanged, so drawing and touch mapping depend on the view having
 * been sized.
 */
package com.sydevo.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar of colours with a thumb. Dragging the thumb picks the colour under it and
 * reports it, opaque, to the listener together with the thumb position (0..100).
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    static final int MAX_POSITION = 100;
    static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    OnColorChangeListener onColorChangeListener;
    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF barRect = new RectF();
    float density;
    float barHeight;
    float thumbRadius;
    int colorBarPosition = 0;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barHeight = 4 * density;
        thumbRadius = 12 * density;
    }

    /**
     * Height of the colour bar in dp.
     */
    public void setBarHeight(float dp) {
        barHeight = dp * density;
        // The radius only grows, so the thumb stays at least as tall as the bar; a 12 dp bar
        // leaves the default 12 dp radius unchanged.
        thumbRadius = Math.max(thumbRadius, barHeight);
        requestLayout();
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        onColorChangeListener = listener;
    }

    /**
     * The colour under the thumb.
     */
    public int getColor() {
        // Maps the position onto the seven gaps between the eight colours; i is clamped to 6 so
        // position 100 blends the last pair with f = 1 and gives white. Example: position 50 gives
        // pos 3.5, i 3, f 0.5, halfway from green to cyan, which rounds to rgb(0, 255, 128).
        float pos = (float) colorBarPosition / MAX_POSITION * (COLORS.length - 1);
        int i = Math.min((int) pos, COLORS.length - 2);
        float f = pos - i;
        int c0 = COLORS[i], c1 = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = resolveSize((int) (2 * thumbRadius + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is inset by the thumb radius on each side, so the whole thumb circle fits in the
        // view at positions 0 and 100.
        float left = getPaddingLeft() + thumbRadius;
        float right = w - getPaddingRight() - thumbRadius;
        float cy = h / 2f;
        // Math.max keeps the width from going negative when the view is narrower than the padding
        // plus two radii; a zero width then makes every touch report position 0.
        barRect.set(left, cy - barHeight / 2, Math.max(left, right), cy + barHeight / 2);
        // With null positions the gradient spaces the colours evenly, the same spacing getColor
        // interpolates over.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        float cx = barRect.left + barRect.width() * colorBarPosition / MAX_POSITION;
        float cy = barRect.centerY();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.GRAY);
        // The ring is one density unit smaller than the fill, so its 2-density-wide stroke,
        // centred on that circle, ends at the fill's edge.
        canvas.drawCircle(cx, cy, thumbRadius - density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // No break: a down also moves the thumb, as the move case below does.
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding scroll view from taking the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                // Touches beyond either end are clamped, so dragging past them holds the thumb at
                // 0 or 100.
                float x = Math.min(Math.max(event.getX(), barRect.left), barRect.right);
                int pos = barRect.width() > 0
                        ? Math.round((x - barRect.left) / barRect.width() * MAX_POSITION) : 0;
                // A move that lands on the same position is not reported, but a down always is,
                // even on the current position.
                if (pos != colorBarPosition || event.getAction() == MotionEvent.ACTION_DOWN) {
                    colorBarPosition = pos;
                    invalidate();
                    if (onColorChangeListener != null)
                        onColorChangeListener.onColorChangeListener(colorBarPosition, 0, getColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return true;
    }
}
