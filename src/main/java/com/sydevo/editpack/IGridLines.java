/*
 * Draws two vertical and two horizontal lines that split the last given rectangle into a
 * three-by-three grid, in half-transparent white, one density unit wide.
 */
package com.sydevo.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the photo preview: the area given by onPreviewAreaChanged divided into thirds
 * each way. It takes no touches.
 */
public class IGridLines extends View {

    RectF area;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IGridLines(Context context) {
        this(context, null);
    }

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(128, 255, 255, 255));
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void onPreviewAreaChanged(RectF area) {
        // Copies the rectangle, so later changes to the caller's object do not move the lines.
        this.area = new RectF(area);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until an area has been given.
        if (area == null)
            return;
        for (int i = 1; i < 3; i++) {
            // Example: an area from x 0 to 300 gives vertical lines at 100 and 200.
            float x = area.left + area.width() * i / 3;
            float y = area.top + area.height() * i / 3;
            canvas.drawLine(x, area.top, x, area.bottom, paint);
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
    }
}
