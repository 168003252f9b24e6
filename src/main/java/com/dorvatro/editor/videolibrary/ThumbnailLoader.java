/*
 * Loads thumbnails on one background worker and caches them by file in a cache built with
 * maxBytes. Each request is queued as a load task that, unless cancelled, returns the cached
 * bitmap or decodes the file twice: first for its bounds, so the sample size strategy can choose a
 * downsampling factor, and then for the pixels. The decoded result is then cached.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailLoader {
    ThumbnailCache cache;
    private ExecutorService executor;
    SampleSizeStrategy sampleSizeCalculator;

    public ThumbnailLoader(Context context, int maxBytes) {
        this.cache = new ThumbnailCache(maxBytes);
        // With a single thread, requests run one at a time in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        // The default sample size of 1 decodes at full resolution until setSampleSizeCalculator
        // replaces the strategy.
        this.sampleSizeCalculator = new FixedSampleSizeCalculator(1);
    }

    public final void setSampleSizeCalculator(SampleSizeStrategy sampleSizeCalculator) {
        this.sampleSizeCalculator = sampleSizeCalculator;
    }

    public final void loadThumbnail(File thumbFile, ThumbnailCallback callback) {
        this.executor.submit(new ThumbnailLoadTask(this, callback, thumbFile));
    }

    public final Bitmap getCachedBitmap(Object key) {
        return this.cache.get(key);
    }

    // Returns the cached bitmap, or decodes the file and caches the result
    static Bitmap loadBitmap(ThumbnailLoader loader, File thumbFile) {
        Bitmap bitmap = loader.getCachedBitmap(thumbFile);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
            options.inSampleSize = loader.sampleSizeCalculator.calculateSampleSize(options.outWidth, options.outHeight);
            // The flag must be reset, or the second decode would again return no bitmap.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath(), options);
            loader.cache.put(thumbFile, bitmap);
        }
        return bitmap;
    }
}
