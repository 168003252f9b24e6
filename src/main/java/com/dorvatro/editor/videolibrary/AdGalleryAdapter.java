package com.dorvatro.editor.videolibrary;

import android.graphics.Point;

import com.mopub.nativeads.MoPubAdAdapter;

/**
 * The gallery's cells with native ads placed among them; only used with a license key.
 */
final class AdGalleryAdapter extends MoPubAdAdapter {
    AdGalleryAdapter(final GalleryActivity aActivity, final GalleryAdapter aAdapter,
            final com.mopub.nativeads.y aPositioning, final Point aThumbSize) {
        // aThumbSize is not passed on; only the activity, adapter and positioning reach the base
        // adapter.
        super(aActivity, aAdapter, aPositioning);
    }
}
