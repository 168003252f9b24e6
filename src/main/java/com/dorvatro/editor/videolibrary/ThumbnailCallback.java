/*
 * Lets a thumbnail load task check for cancellation before loading and receive the loaded bitmap.
 */
package com.dorvatro.editor.videolibrary;

import android.graphics.Bitmap;

public interface ThumbnailCallback {
    boolean isCancelled();

    void onBitmapLoaded(Bitmap bitmap);
}
