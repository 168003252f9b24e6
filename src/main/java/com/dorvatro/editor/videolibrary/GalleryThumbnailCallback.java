package com.dorvatro.editor.videolibrary;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Hands a decoded thumbnail to its gallery cell on the UI thread, unless the cell shows another
 * thumbnail by then.
 */
final class GalleryThumbnailCallback implements ThumbnailCallback, Runnable {
    private Activity activity;
    private GalleryImageView view;
    private File thumb;
    private Bitmap bitmap;

    GalleryThumbnailCallback(final Activity aActivity, final GalleryImageView aView, final File aThumb) {
        activity = aActivity;
        view = aView;
        thumb = aThumb;
    }

    @Override
    public final boolean isCancelled() {
        // A cell rebound to another item has a different tag, so the load for the old item is
        // dropped.
        return !thumb.equals(view.getTag());
    }

    @Override
    public final void onBitmapLoaded(final Bitmap aBitmap) {
        bitmap = aBitmap;
        // The load may finish off the UI thread, so the view is touched only in run().
        activity.runOnUiThread(this);
    }

    @Override
    public final void run() {
        // Checked again because the cell may be rebound between the post and this run.
        if (!isCancelled()) {
            view.setThumbBitmap(bitmap);
        }
    }
}
