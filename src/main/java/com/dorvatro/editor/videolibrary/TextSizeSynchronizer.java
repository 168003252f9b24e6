/*
 * Keeps a group of TextFitTextView instances at one shared maximum text size that can only shrink.
 * Registered views report back through updateMaxSize, and a new smaller size is applied as both
 * maximum and text size to every registered view.
 */
package com.dorvatro.editor.videolibrary;

import java.util.HashSet;
import java.util.Iterator;

public class TextSizeSynchronizer {
    private HashSet views = new HashSet();
    private float maxSize = 50;

    public TextSizeSynchronizer(final float aMaxSize) {
        super();
    }

    public void register(TextFitTextView view) {
        views.add(view);
        view.setMaxSize(maxSize);
        view.setOnTextSizeListener(this);
    }

    public void updateMaxSize(final float size) {
        // Sizes equal to or above the current maximum are ignored; e.g. 40 followed by 45 leaves
        // the maximum at 40.
        if (size < maxSize) {
            maxSize = size;
            Iterator iterator = views.iterator();
            TextFitTextView view;
            while (iterator.hasNext()) {
                view = (TextFitTextView) iterator.next();
                view.setMaxSize(maxSize);
                view.setTextSize(maxSize);
            }
        }
    }
}
