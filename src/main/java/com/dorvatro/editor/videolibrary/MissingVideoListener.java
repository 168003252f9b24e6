package com.dorvatro.editor.videolibrary;

import android.content.DialogInterface;

import java.io.File;

final class MissingVideoListener implements DialogInterface.OnClickListener {
    private GalleryActivity activity;
    private String thumbPath;

    MissingVideoListener(final GalleryActivity aActivity, final String aThumbPath) {
        activity = aActivity;
        thumbPath = aThumbPath;
    }

    @Override
    public final void onClick(final DialogInterface aDialog, final int aWhich) {
        // The thumbnail of a deleted video is removed and the list is built again.
        new File(thumbPath).delete();
        // Rebuilt whichever dialog button fired, since aWhich is not read.
        activity.loadThumbnails();
    }
}
