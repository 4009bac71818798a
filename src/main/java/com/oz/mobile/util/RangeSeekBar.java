/*
 * Stores each thumb as a normalized value from 0 to 1, with min never above max. setRangeValues
 * ties those values to an absolute range of type T, and they are converted back through doubles
 * whenever a value is read. Screen positions map onto the width inset by one thumb radius at each
 * end, so a thumb at 0 or 1 is drawn fully inside the view. A touch that lands on a thumb stops
 * the parent from intercepting, moves that thumb, and tells the listener when seeking starts,
 * optionally while dragging, and when it stops.
 */
package com.oz.mobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A seek bar with two thumbs selecting a range between an absolute minimum and maximum.
 *
 * @param <T> the number type of the range (Integer, Long, Float or Double)
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Public because onStopSeeking passes one of these as minOrMax.
     */
    public static final int MIN_THUMB = 0;
    public static final int MAX_THUMB = 1;
    private static final int NO_THUMB = -1;

    /**
     * The default width applies only when the width spec is UNSPECIFIED. The thumb radius sets
     * both the height, at twice the radius, and the horizontal inset of the track.
     */
    private static final int DEFAULT_WIDTH_DP = 200;
    private static final int THUMB_RADIUS_DP = 12;
    private static final int LINE_HEIGHT_DP = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converted to pixels once in the constructor, using the screen density.
     */
    private final float thumbRadius;
    private final float lineHeight;

    /**
     * Stays null until setRangeValues runs, and onTouchEvent ignores every touch until then. The
     * double copies spare the conversion arithmetic from calling doubleValue each time.
     */
    private T absoluteMinValue;
    private T absoluteMaxValue;
    private double absoluteMinValuePrim;
    private double absoluteMaxValuePrim;
    /**
     * trackTouchEvent keeps normalizedMinValue at or below normalizedMaxValue.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Returns to NO_THUMB at the end of each gesture, so MOVE and UP events that follow a DOWN
     * which missed both thumbs do nothing.
     */
    private int pressedThumb = NO_THUMB;
    /**
     * When false, the listener hears about values only on UP or CANCEL.
     */
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = THUMB_RADIUS_DP * density;
        lineHeight = LINE_HEIGHT_DP * density;
    }

    /**
     * Resets the selection to the full range; for example, with 10 and 50 the selected values read
     * back as 10 and 50.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        absoluteMinValuePrim = minValue.doubleValue();
        absoluteMaxValuePrim = maxValue.doubleValue();
        normalizedMinValue = 0d;
        normalizedMaxValue = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * The x position in pixels of the minimum thumb inside this view.
     */
    public int getScreenMinValue() {
        // The fractional pixel is truncated, not rounded.
        return (int) normalizedToScreen(normalizedMinValue);
    }

    /**
     * The x position in pixels of the maximum thumb inside this view.
     */
    public int getScreenMaxValue() {
        return (int) normalizedToScreen(normalizedMaxValue);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or unconfigured bar pass the gesture on to other views.
        if (!isEnabled() || absoluteMinValue == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == NO_THUMB) {
                    // A DOWN away from both thumbs goes to the default View handling, and
                    // pressedThumb stays NO_THUMB.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartSeeking(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                // The pressed thumb jumps to the finger's x at once, not only once the finger
                // moves.
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NO_THUMB) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), thumbName(pressedThumb));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NO_THUMB) {
                    // The final finger position is applied before reporting. The thumb index is
                    // saved and pressedThumb is cleared before the listener runs, and
                    // onStopSeeking receives that index with 0 as its message id.
                    trackTouchEvent(event);
                    setPressed(false);
                    int thumb = pressedThumb;
                    pressedThumb = NO_THUMB;
                    if (listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), thumbName(thumb));
                        listener.onStopSeeking(this, getSelectedMinValue(), getSelectedMaxValue(), thumb, 0);
                    }
                }
                break;
        }
        // Every handled event triggers a redraw, and returning true keeps the rest of the gesture
        // coming to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 with an unspecified width, the bar measures 400px wide; the
        // 12dp radius becomes 24px, giving a height of 48px, capped by the height spec when it has
        // a size. Any other width mode takes the spec's full size.
        int width = (int) (DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (2 * thumbRadius);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // The grey track runs between the two thumb insets, and the white selected segment and
        // both thumbs are drawn over it.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);

        paint.setColor(Color.WHITE);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    private String thumbName(int thumb) {
        return thumb == MIN_THUMB ? "min" : "max";
    }

    /**
     * The thumb under the given x, the nearer one when both are; NO_THUMB when none is.
     */
    private int evalPressedThumb(float touchX) {
        // Each distance is measured only along x. A thumb counts as touched when the finger is
        // within one thumb radius of its center.
        float minDistance = Math.abs(touchX - normalizedToScreen(normalizedMinValue));
        float maxDistance = Math.abs(touchX - normalizedToScreen(normalizedMaxValue));
        if (minDistance > thumbRadius && maxDistance > thumbRadius) {
            return NO_THUMB;
        }
        // When the thumbs overlap and min is past the middle, min is chosen so that it can move
        // left. Near the left end, max is chosen so that it can move right. Since min never
        // exceeds max, the other thumb could not move away.
        if (minDistance == maxDistance) {
            return normalizedMinValue > 0.5d ? MIN_THUMB : MAX_THUMB;
        }
        return minDistance < maxDistance ? MIN_THUMB : MAX_THUMB;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == MIN_THUMB) {
            // The clamp stops the thumbs from crossing; for example, dragging min to 0.8 while max
            // sits at 0.6 leaves min at 0.6.
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else if (pressedThumb == MAX_THUMB) {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear mapping; the result type follows the class of absoluteMinValue. For example, with
        // 0 to 100 and 0.255, the value is 25.5, which becomes Integer 26 through Math.round, or
        // Long 26; Float only narrows the value, and any other type stays a Double.
        double value = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float normalizedToScreen(double normalized) {
        // For example, with a width of 400px and a radius of 24px, 0.5 maps to 24 + 0.5 × 352 =
        // 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float screenX) {
        int width = getWidth();
        // When the width leaves no room for the track, such as before layout when it is 0, the
        // method returns 0 instead of dividing by zero or a negative number.
        if (width <= 2 * thumbRadius) {
            return 0d;
        }
        double result = (screenX - thumbRadius) / (width - 2 * thumbRadius);
        // The result is clamped to the 0 to 1 range; for example, x = 10 with a radius of 24 gives
        // a negative value, which becomes 0.
        return Math.min(1d, Math.max(0d, result));
    }

    /**
     * Reports the selected range. paramName and minOrMax tell which thumb moved ("min"/"max",
     * MIN_THUMB/MAX_THUMB). displayMessageId would name a string resource to show about the
     * selection; this bar has none to show and passes 0.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, String paramName);

        void onStartSeeking(RangeSeekBar<?> bar, T minValue, T maxValue);

        void onStopSeeking(RangeSeekBar<?> bar, T minValue, T maxValue, int minOrMax, int displayMessageId);
    }
}
