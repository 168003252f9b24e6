/*
 * Image view that first paints a thumbnail, centre-cropped to the view's aspect ratio and
 * stretched to fill it, and then draws its normal content on top.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class GalleryImageView extends ImageView {
    private Bitmap thumbBitmap;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    public GalleryImageView(Context context) {
        super(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

/**
 * Redraws at once; null stops the thumbnail from being painted.
 */
public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
        this.invalidate();
    }

@Override
public void draw(Canvas canvas) {
    try {
        int grid_width = getWidth();
        int grid_height = getHeight();
        if ((thumbBitmap != null) && (grid_width > 0) && (grid_height > 0)) {
            int thumb_width = thumbBitmap.getWidth();
            int thumb_height = thumbBitmap.getHeight();
            // The smaller ratio picks the largest source region with the view's shape. A 400×300
            // thumbnail in a 200×100 view gives scale 2, so a 400×200 region at y 50.
            float scale = Math.min((float) (thumb_width) / grid_width, (float) (thumb_height) / grid_height);
            int new_thumb_width = (int) (grid_width * scale);
            int new_thumb_height = (int) (scale * grid_height);
            int x0 = (thumb_width - new_thumb_width) / 2;
            int y0 = (thumb_height - new_thumb_height) / 2;
            srcRect.set(x0, y0, new_thumb_width + x0, new_thumb_height + y0);
            dstRect.set(0f, 0f, grid_width, grid_height);
            canvas.drawBitmap(thumbBitmap, srcRect, dstRect, null);
        }
        // Normal ImageView drawing happens after the thumbnail, on top of it.
        super.draw(canvas);
    } catch (Exception e) {
        Log.e("GalleryImageView", "Exception while drawing view: " + e.getMessage());
    }
}
}
