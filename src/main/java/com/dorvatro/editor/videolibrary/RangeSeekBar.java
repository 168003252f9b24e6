/*
 * A touch-driven view with two thumbs on a horizontal track. A down event picks the nearer thumb,
 * and each later move drags it along, clamped to the bar and kept a minimum gap from the other
 * thumb. The FrameRangeController hears of the new range on release, and on every move as well
 * when notifyWhileDragging is set. Positions are stored as fractions of the bar, turned into
 * pixels for drawing and into values of the bounds' type for reports.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Positions
 * are kept normalized (0..1 of the bar) and converted to the type of the bounds when reported.
 */
public class RangeSeekBar<T extends Number> extends View {
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * trackTouch keeps normalizedMin no more than normalizedMax minus normalizedMinDifference
     * whenever it moves a thumb.
     */
    private double normalizedMin = 0.0;
    private double normalizedMax = 1.0;
    private double normalizedMinDifference = 0.0;
    private boolean notifyWhileDragging = false;
    private int pressedThumb = NO_THUMB;
    private FrameRangeController listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // For example, at a density of 2 the radius is 24 px.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    /**
     * With true, every move of a thumb is reported, not only its release.
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    /**
     * The smallest gap between the thumbs, as a fraction of the bar (0..1).
     */
    public void setNormalizedMinDifference(float normalizedMinDifference) {
        this.normalizedMinDifference = Math.max(0.0, Math.min(1.0, normalizedMinDifference));
    }

    public void setOnRangeSeekBarChangeListener(FrameRangeController listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = absoluteMin.doubleValue();
        // Linear interpolation between the bounds; for example, min 0, max 10000 and 0.25 give
        // 2500.
        double value = min + normalized * (absoluteMax.doubleValue() - min);
        // The boxed type of absoluteMin decides the result's type, and whole types are rounded to
        // the nearest value.
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized) {
        // The thumb centres stay a radius inside each edge; with width 300 and radius 24, 0 maps
        // to 24, 1 to 276 and 0.5 to 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, and the guard avoids dividing by zero or a negative width.
        if (width <= 0) {
            return 0.0;
        }
        // This is the inverse of toScreenX, clamped; with the numbers above, x 150 gives (150 -
        // 24) / 252 = 0.5.
        return Math.max(0.0, Math.min(1.0, (x - thumbRadius) / width));
    }

    /**
     * The thumb nearer to x; on a tie the one that can still move that way.
     */
    private int thumbAt(float x) {
        float toMin = Math.abs(x - toScreenX(normalizedMin));
        float toMax = Math.abs(x - toScreenX(normalizedMax));
        if (toMin == toMax) {
            // If both thumbs sit at the same spot, a touch left of it takes the min thumb and
            // anything else takes the max thumb.
            return x < toScreenX(normalizedMin) ? MIN_THUMB : MAX_THUMB;
        }
        return toMin < toMax ? MIN_THUMB : MAX_THUMB;
    }

    /**
     * Moves the pressed thumb, keeping it at least the minimum gap away from the other one.
     */
    private void trackTouch(float x) {
        double value = toNormalized(x);
        if (pressedThumb == MIN_THUMB) {
            // For example, with a gap of 0.1 and max at 0.6, dragging min to 0.8 leaves it at 0.5.
            normalizedMin = Math.max(0.0, Math.min(value, normalizedMax - normalizedMinDifference));
        } else if (pressedThumb == MAX_THUMB) {
            // The mirror case: max cannot go below min plus the gap, nor above 1.
            normalizedMax = Math.min(1.0, Math.max(value, normalizedMin + normalizedMinDifference));
        }
        invalidate();
    }

    /**
     * The last argument is true for reports made while a thumb is still held, false for the
     * report made when it is released.
     */
    private void notifyListener(boolean dragging) {
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue(), dragging);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the event, so touches go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // thumbAt never returns NO_THUMB, so every down grabs a thumb.
            pressedThumb = thumbAt(event.getX());
            setPressed(true);
            if (getParent() != null) {
                // This keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // The grabbed thumb jumps straight to the touch point.
            trackTouch(event.getX());
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves that come after an up or a cancel are ignored.
            if (pressedThumb != NO_THUMB) {
                trackTouch(event.getX());
                if (notifyWhileDragging) {
                    notifyListener(true);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (pressedThumb != NO_THUMB) {
                // The final position is applied before the report, and the release is reported
                // whatever notifyWhileDragging is.
                trackTouch(event.getX());
                pressedThumb = NO_THUMB;
                setPressed(false);
                notifyListener(false);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancel sends no report, and the thumb stays where it was last tracked.
            pressedThumb = NO_THUMB;
            setPressed(false);
            invalidate();
            break;
        }
        // Every event is consumed while enabled, so the moves and the up that follow a down keep
        // arriving.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is three radii, for example 72 px at a radius of 24; resolveSize then fits it
        // to the parent's limits.
        int height = (int) (3 * thumbRadius);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float lineHeight = thumbRadius / 3;
        float minX = toScreenX(normalizedMin);
        float maxX = toScreenX(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // The grey track spans the same range as toScreenX, from one radius in on each edge.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(Color.rgb(51, 181, 229));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // A held thumb is drawn light grey, and the other stays white.
        paint.setColor(pressedThumb == MIN_THUMB ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? Color.LTGRAY : Color.WHITE);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }
}
