/*
 * An ImageView that paints the fixed word "Hello" over its image using a black, sans-serif,
 * 80-unit TextPaint. The position and integer scale come from setters, and each setter requests a
 * redraw.
 */
package images.tovideo.drawtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DrawTextImageView extends ImageView {

  TextPaint mTextPaint = null;
  int txtColor = Color.BLACK;
  float textSize = 80.0f;
  int x = 0;
  int y = 0;
  int degree = 0, scale;
  boolean isRotate = false;

  public DrawTextImageView(Context context) {
    super(context);
    mTextPaint = new TextPaint();
    mTextPaint.setTypeface(Typeface.SANS_SERIF);
    mTextPaint.setSubpixelText(true);
    mTextPaint.setColor(txtColor);
    mTextPaint.setTextSize(textSize);

  }

  public DrawTextImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTextPaint = new TextPaint();
    mTextPaint.setTypeface(Typeface.SANS_SERIF);
    mTextPaint.setSubpixelText(true);
    mTextPaint.setTextSize(textSize);
    mTextPaint.setColor(txtColor);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * invalidate schedules onDraw, so the new position appears on the next frame.
   */
  public void setXY(int X, int Y) {
    this.x = X;
    this.y = Y;
    invalidate();
  }

  public void setScale(int scale) {
    this.scale = scale;
    invalidate();
  }

  public void setRotate(int degree) {
    this.degree = degree;
    this.isRotate = true;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // save and restore confine the scale to this text, so later drawing on the canvas is
    // unaffected. The x and y coordinates are scaled too: scale 2 with x 10 starts the baseline at
    // pixel 20.
    canvas.save();
    canvas.scale(scale, scale);
    canvas.drawText("Hello", x, y, mTextPaint);
    canvas.restore();
  }
}
