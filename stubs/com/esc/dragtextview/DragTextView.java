/*
 * Stand-in for the DragTextView library's view com.esc.dragtextview.DragTextView: a text box that
 * lies in a FrameLayout. One finger on the text moves it; the zoom handle (bottom right) scales
 * and turns it; the delete handle (top left) removes it; taps are reported. It reports to the
 * TextManagerListener that it is made with (the Context). The view is this FrameLayout holding a
 * bordered FrameLayout with the TextView, and the two handle images at its corners, so the text's
 * parent's parent is the DragTextView. Its place and size are its FrameLayout.LayoutParams
 * (margins from the top left), its turn the view's rotation; once zoomed or restored, its size
 * is fixed and the text is fitted into it.
 */
package com.esc.dragtextview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DragTextView extends FrameLayout {
    private final TextManagerListener listener;
    private final FrameLayout textFrame;
    private final TextView textView;
    private final ColorStateList hintColors;
    private final String hint;
    private ImageView zoomView;
    private ImageView deleteView;
    private int handleSize;
    private Typeface typeface = Typeface.DEFAULT;
    private int typefaceStyle = Typeface.NORMAL;
    private String fontPath;
    private boolean positioned;
    private boolean announced;

    public DragTextView(Context context, String hint) {
        super(context);
        this.hint = hint;
        listener = context instanceof TextManagerListener ? (TextManagerListener) context : null;
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(6 * density);

        textView = new TextView(context);
        textView.setHint(hint);
        hintColors = textView.getHintTextColors();
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setGravity(Gravity.CENTER);
        textView.setOnTouchListener(new TextTouch(context));

        textFrame = new FrameLayout(context);
        textFrame.setPadding(padding, padding, padding, padding);
        textFrame.addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds the zoom and delete handles (square, handleSize px) and the border. */
    public void intializeview(int zoomIconRes, int deleteIconRes, int borderRes, int handleSize) {
        this.handleSize = handleSize;
        LayoutParams frameParams = (LayoutParams) textFrame.getLayoutParams();
        frameParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        textFrame.setLayoutParams(frameParams);

        deleteView = new ImageView(getContext());
        deleteView.setImageResource(deleteIconRes);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddViewListener(DragTextView.this);
                    listener.onTextDeleteTapListener();
                }
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(DragTextView.this);
                }
            }
        });
        addView(deleteView, new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.LEFT));

        zoomView = new ImageView(getContext());
        zoomView.setImageResource(zoomIconRes);
        zoomView.setOnTouchListener(new ZoomTouch());
        addView(zoomView, new LayoutParams(handleSize, handleSize, Gravity.BOTTOM | Gravity.RIGHT));

        ShowBorderView(borderRes);
    }

    /** The hint shows, and widens the box, only while the text is empty. */
    public void SetTextString(String text) {
        textView.setText(text);
        textView.setHint(text.length() > 0 ? null : hint);
        keepTextSize();
    }

    /** The second argument, the editor's text bounds, is not needed: the box follows the text. */
    public void SetTextString(String text, String rectString) {
        SetTextString(text);
    }

    public String getTextString() {
        return textView.getText().toString();
    }

    public void SetTextColor(int color) {
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textView.getCurrentTextColor();
    }

    public void SetTextFontStyle(Typeface typeface, String fontPath) {
        this.typeface = typeface;
        this.fontPath = fontPath;
        textView.setTypeface(typeface, typefaceStyle);
        keepTextSize();
    }

    /** The asset path of the font set, or null when none was. */
    public String getTextFontStyle() {
        return fontPath;
    }

    public void SetTextStyle(boolean bold, boolean underline) {
        typefaceStyle = bold ? Typeface.BOLD : Typeface.NORMAL;
        textView.setTypeface(typeface, typefaceStyle);
        SetTextUnderline(underline);
        keepTextSize();
    }

    public void SetTextUnderline(boolean underline) {
        int flags = textView.getPaintFlags();
        textView.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /** Fills the letters with the shader (a texture) instead of the plain colour. */
    public void SetTextTexture(Shader shader) {
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    public void RemoveTextTexture() {
        SetTextTexture(null);
    }

    /** The text size in px. */
    public float getTextSize() {
        return textView.getTextSize();
    }

    /** A copy of the view's params, with its size as laid out when it follows its text. */
    public FrameLayout.LayoutParams getTextParams() {
        LayoutParams params = copy((LayoutParams) getLayoutParams());
        if (params.width < 0 && getWidth() > 0) {
            params.width = getWidth();
            params.height = getHeight();
        }
        return params;
    }

    public float getTextRotation() {
        return getRotation();
    }

    /** Puts the view at the place and size of params (copied), keeping its turn. */
    public void setLayoutParmasExistView(FrameLayout.LayoutParams params) {
        positioned = true;
        setLayoutParams(copy(params));
    }

    public void setLayoutParmasExistView(FrameLayout.LayoutParams params, float rotation) {
        setLayoutParmasExistView(params);
        setRotation(rotation);
    }

    /** Hides the border, the handles and the hint, leaving the text alone. */
    public void HideBorderView() {
        textFrame.setBackgroundResource(0);
        setHandlesVisibility(INVISIBLE);
        textView.setHintTextColor(Color.TRANSPARENT);
    }

    public void ShowBorderView(int borderRes) {
        textFrame.setBackgroundResource(borderRes);
        setHandlesVisibility(VISIBLE);
        textView.setHintTextColor(hintColors);
    }

    private void setHandlesVisibility(int visibility) {
        if (zoomView != null) {
            zoomView.setVisibility(visibility);
            deleteView.setVisibility(visibility);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!announced && listener != null) {
            announced = true;
            listener.onAddViewListener(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width > 0 && params.height > 0) {
            fitText(params.width, params.height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new box starts in the middle of its layer.
        if (!positioned && w > 0 && getParent() instanceof View) {
            positioned = true;
            final View parent = (View) getParent();
            post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams params = (LayoutParams) getLayoutParams();
                    params.leftMargin = Math.max(0, (parent.getWidth() - getWidth()) / 2);
                    params.topMargin = Math.max(0, (parent.getHeight() - getHeight()) / 2);
                    setLayoutParams(params);
                }
            });
        }
    }

    /** Sets the text size that fills a box of width x height px. */
    private void fitText(int width, int height) {
        int availableWidth = width - handleSize - textFrame.getPaddingLeft() - textFrame.getPaddingRight();
        int availableHeight = height - handleSize - textFrame.getPaddingTop() - textFrame.getPaddingBottom();
        String text = textView.getText().length() > 0 ? textView.getText().toString() : String.valueOf(textView.getHint());
        TextPaint paint = new TextPaint(textView.getPaint());
        paint.setTextSize(100f);
        float lineWidth = 1f;
        String[] lines = text.split("\n", -1);
        for (String line : lines) {
            lineWidth = Math.max(lineWidth, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = (lines.length - 1) * (metrics.descent - metrics.ascent) + (metrics.bottom - metrics.top);
        float size = 100f * Math.min(0.95f * availableWidth / lineWidth, availableHeight / textHeight);
        if (size > 0 && size != textView.getTextSize()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /** After a change of text or font, a fixed-size box follows its text again, at the same text size. */
    private void keepTextSize() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (params.width > 0 && params.height > 0) {
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    private void reportParams() {
        if (listener != null) {
            listener.onLayoutParamsTvModified(getTextParams());
        }
    }

    private static LayoutParams copy(LayoutParams source) {
        LayoutParams params = new LayoutParams((MarginLayoutParams) source);
        params.gravity = source.gravity;
        return params;
    }

    /** Moves the box with one finger; reports taps. */
    private class TextTouch implements OnTouchListener {
        private final GestureDetector detector;
        private final int touchSlop;
        private float downX, downY;
        private int startLeft, startTop;
        private boolean dragging;

        TextTouch(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (listener != null) {
                        listener.onSingleTapOnTextView();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (listener != null) {
                        listener.onDoubleTapOnTextView();
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            detector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) {
                        listener.onTapListener(view);
                    }
                    LayoutParams params = (LayoutParams) getLayoutParams();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = params.leftMargin;
                    startTop = params.topMargin;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        LayoutParams moved = (LayoutParams) getLayoutParams();
                        moved.leftMargin = startLeft + Math.round(dx);
                        moved.topMargin = startTop + Math.round(dy);
                        positioned = true;
                        setLayoutParams(moved);
                        reportParams();
                    }
                    break;
            }
            return true;
        }
    }

    /** Scales the box (keeping its middle and shape) and turns it around its middle. */
    private class ZoomTouch implements OnTouchListener {
        private float centerX, centerY;
        private double startAngle, startDistance;
        private float startRotation;
        private int startWidth, startHeight, startLeft, startTop;
        private float lastScale;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) {
                        listener.onAddViewListener(DragTextView.this);
                    }
                    LayoutParams params = getTextParams();
                    startWidth = params.width;
                    startHeight = params.height;
                    startLeft = params.leftMargin;
                    startTop = params.topMargin;
                    int[] location = new int[2];
                    ((View) getParent()).getLocationOnScreen(location);
                    centerX = location[0] + getLeft() + getWidth() / 2f + getTranslationX();
                    centerY = location[1] + getTop() + getHeight() / 2f + getTranslationY();
                    startAngle = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
                    startDistance = Math.max(1, Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY));
                    startRotation = getRotation();
                    lastScale = 1f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startWidth <= 0) {
                        break;
                    }
                    double angle = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
                    float scale = (float) (Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY) / startDistance);
                    scale = Math.max(scale, 2f * handleSize / Math.min(startWidth, startHeight));
                    boolean increase = scale > lastScale;
                    boolean tooSmall = listener != null && listener.onSizeLessExceed(increase);
                    if (increase || !tooSmall) {
                        lastScale = scale;
                    }
                    LayoutParams zoomed = copy((LayoutParams) getLayoutParams());
                    zoomed.width = Math.round(startWidth * lastScale);
                    zoomed.height = Math.round(startHeight * lastScale);
                    zoomed.leftMargin = startLeft + (startWidth - zoomed.width) / 2;
                    zoomed.topMargin = startTop + (startHeight - zoomed.height) / 2;
                    setLayoutParams(zoomed);
                    setRotation(startRotation + (float) Math.toDegrees(angle - startAngle));
                    reportParams();
                    break;
            }
            return true;
        }
    }
}
