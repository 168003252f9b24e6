package com.dorvatro.editor.videolibrary;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Loads one thumbnail on the loader's executor, unless its callback is cancelled by then, and
 * hands it to the callback.
 */
final class ThumbnailLoadTask implements Runnable {
    private ThumbnailLoader loader;
    private final ThumbnailCallback callback;
    private final File file;

    ThumbnailLoadTask(ThumbnailLoader loader, ThumbnailCallback callback, File file) {
        this.loader = loader;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void run() {
        ThumbnailCallback cb = this.callback;
        File thumbFile = this.file;
        if (!cb.isCancelled()) {
            Bitmap bitmap = ThumbnailLoader.loadBitmap(this.loader, this.file);
            if (bitmap != null) {
                cb = this.callback;
                thumbFile = this.file;
                // The callback runs on the executor thread, not the UI thread.
                cb.onBitmapLoaded(bitmap);
                return;
            }
            cb = this.callback;
            thumbFile = this.file;
        }
    }
}
