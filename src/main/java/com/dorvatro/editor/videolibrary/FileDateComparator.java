package com.dorvatro.editor.videolibrary;

import android.app.Activity;

import java.io.File;
import java.util.Comparator;

/**
 * Orders thumbnails newest first by the time stamp in their names ("yyyy-MM-dd'T'HH.mm.ss" after
 * the prefix), which sorts as text.
 */
final class FileDateComparator implements Comparator<File> {
    /**
     * Only the application is read from this activity, to pass to stripThumbPrefix.
     */
    private Activity activity;

    FileDateComparator(final Activity aActivity) {
        activity = aActivity;
    }

    @Override
    public final int compare(final File aLhs, final File aRhs) {
        // The arguments are swapped so that later time stamps sort first.
        return GalleryActivity.stripThumbPrefix(activity.getApplication(), aRhs)
                .compareTo(GalleryActivity.stripThumbPrefix(activity.getApplication(), aLhs));
    }
}
