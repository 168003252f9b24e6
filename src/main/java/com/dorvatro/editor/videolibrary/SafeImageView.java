/*
 * Shows an image like a plain ImageView, but any exception thrown while drawing is caught and
 * logged instead of reaching the caller.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class SafeImageView extends ImageView {
    public SafeImageView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            Log.e("SafeImageView", "Exception while drawing view: " + e.getMessage());
        }
    }
}
