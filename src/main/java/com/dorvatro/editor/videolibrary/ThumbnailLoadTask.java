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
        if (!this.callback.isCancelled()) {
            Bitmap bitmap = ThumbnailLoader.loadBitmap(this.loader, this.file);
            if (bitmap != null) {
                // The callback runs on the executor thread, not the UI thread.
                this.callback.onBitmapLoaded(bitmap);
            }
        }
    }
}
