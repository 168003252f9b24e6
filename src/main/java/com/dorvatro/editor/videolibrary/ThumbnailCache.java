package com.dorvatro.editor.videolibrary;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded thumbnails, least recently used dropped first once their bytes pass the maximum. A
 * failed decode is put as null, which takes no room. Used from the loader thread and the UI thread.
 */
final class ThumbnailCache {
    private final int maxBytes;
    private int size;
    private final LinkedHashMap<Object, Bitmap> map = new LinkedHashMap<Object, Bitmap>(16, 0.75F, true);

    ThumbnailCache(final int aMaxBytes) {
        maxBytes = aMaxBytes;
    }

    final synchronized Bitmap get(final Object aKey) {
        return map.get(aKey);
    }

    final synchronized void put(final Object aKey, final Bitmap aBitmap) {
        size -= sizeOf(map.put(aKey, aBitmap));
        size += sizeOf(aBitmap);
        Iterator<Map.Entry<Object, Bitmap>> it = map.entrySet().iterator();
        while (size > maxBytes && it.hasNext()) {
            size -= sizeOf(it.next().getValue());
            it.remove();
        }
    }

    private static int sizeOf(final Bitmap aBitmap) {
        return aBitmap == null ? 0 : aBitmap.getRowBytes() * aBitmap.getHeight();
    }
}
