/*
 * Draws a circle of the fill colour that grows from a tapped point until it covers the view, then
 * paints the whole view. startFromLocation sets the fill-started state and runs a 400 ms
 * accelerating animator; each radius update triggers a redraw, and the animator's end sets the
 * finished state. setToFinishedFrame jumps straight to finished. onDraw reads only the state and
 * the current radius. Each actual state change is reported once to the optional listener.
 */
package images.tovideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A background that fills itself with a circle growing from a point of the screen. It tells its
 * listener when the fill starts and when the view is full.
 */
public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    private static final int FILL_TIME = 400;

    private int state = STATE_NOT_STARTED;
    private Paint fillPaint;
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private ValueAnimator revealAnimator;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        super(context);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * Starts the fill from a point given in screen coordinates.
     */
    public void startFromLocation(int[] tapLocationOnScreen) {
        int[] viewLocation = new int[2];
        getLocationOnScreen(viewLocation);
        // Turns screen coordinates into the view's own coordinates, which onDraw uses: a tap at
        // (300, 500) on a view placed at (0, 100) on screen starts the circle at (300, 400).
        startLocationX = tapLocationOnScreen[0] - viewLocation[0];
        startLocationY = tapLocationOnScreen[1] - viewLocation[1];
        changeState(STATE_FILL_STARTED);

        // The circle ends when it reaches the view's farthest corner.
        int dx = Math.max(startLocationX, getWidth() - startLocationX);
        int dy = Math.max(startLocationY, getHeight() - startLocationY);
        // Doubles keep the squares from overflowing int. For example, a 1080x1920 view started at
        // (200, 300) gives dx 880 and dy 1620, so the radius is ceil(sqrt(774400 + 2624400)) =
        // ceil(1843.6) = 1844.
        int maxRadius = (int) Math.ceil(Math.sqrt((double) dx * dx + (double) dy * dy));

        revealAnimator = ValueAnimator.ofInt(0, maxRadius).setDuration(FILL_TIME);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so this cast matches; each new radius needs
                // invalidate() to reach onDraw.
                currentRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // From here onDraw paints the full rectangle instead of the circle.
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    /**
     * Skips the animation entirely; invalidate() is needed because changeState does not redraw.
     */
    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In STATE_NOT_STARTED neither branch runs, so the view draws nothing.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // A repeated state is ignored, so the listener never hears the same state twice in a row.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }

    /**
     * Set this before startFromLocation, or the fill-started notice is missed.
     */
    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
