/*
 * Picks the largest whole sp size, no larger than a set maximum, at which the text fits inside the
 * padded area within a line limit. The fitting reruns whenever the text or the view size changes.
 * A size below the maximum is reported to an optional TextSizeSynchronizer.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView extends TextView {
    /**
     * Measured in sp, because both the measuring and setTextSize(float) use sp.
     */
    private float maxTextSize = 50;
    private int maxLines = 100;
    private TextSizeSynchronizer onTextSizeListener;
    public TextFitTextView(Context context) {
        super(context);
    }
    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setMaxSize(float size) {
        maxTextSize = size;
    }
    public void setOnTextSizeListener(TextSizeSynchronizer listener) {
        onTextSizeListener = listener;
    }
    /**
     * Does not call super: the limit is kept only for fitting, and the TextView itself never
     * receives it.
     */
    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        fitText(this, maxTextSize);
        super.onTextChanged(text, start, before, after);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fitText(this, maxTextSize);
        super.onSizeChanged(w, h, oldw, oldh);
    }
    private void fitText(TextView textView, float maxTextSize) {
        final int targetHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Only 95% of the padded width is used, which leaves a margin: 200 px becomes 190 px.
        final int targetWidth = (int) ((getWidth() - getPaddingLeft() - getPaddingRight()) * 0.95F);
        // Before the first layout the sizes are zero, so nothing is done until onSizeChanged runs
        // with real sizes.
        if (targetHeight <= 0 || targetWidth <= 0) {
            return;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(this.getTypeface());
        // shrink the size one step at a time until the text fits
        float size = maxTextSize + 1;
        // If no size fits, the loop ends at 1, so the text is never set below 1 sp.
        while (!(size <= 1)) {
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, --size, getResources().getDisplayMetrics()));
            StaticLayout layout = new StaticLayout(getText(), textPaint, targetWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            if (layout.getHeight() <= targetHeight && layout.getLineCount() <= maxLines) {
                break;
            }
        }
        textView.setTextSize(size);
        // A fit at the full maximum sends no notification.
        if (onTextSizeListener != null && size != maxTextSize) {
            onTextSizeListener.updateMaxSize(size);
        }
    }
}
