package com.dorvatro.editor.videolibrary;

import java.io.File;

/**
 * One gallery cell: the thumbnail of a saved result, named as its video with ".jpg".
 */
final class GalleryItem {
    /**
     * Final, so an item always names the same file.
     */
    final File thumb;

    GalleryItem(final File aThumb) {
        thumb = aThumb;
    }
}
