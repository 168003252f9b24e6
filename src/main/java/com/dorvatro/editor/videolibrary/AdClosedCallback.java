package com.dorvatro.editor.videolibrary;

import com.dorvatro.editor.ads.AbstractAdManager;
import com.dorvatro.editor.ads.AdManager.AdmobCallback;

/**
 * runs a task after an ad has been closed.
 * 
 */
final class AdClosedCallback extends AdmobCallback {
    /** the associated editor. */
    private VideoEditor editor;
    /** task to run when ad is closed. */
    private final Runnable afterAd;

    /**
     * Default constructor.
     * 
     * @param videoEditor instance of {@link VideoEditor}
     * @param runnable task to execute after the ad has been closed
     */
    AdClosedCallback(final VideoEditor videoEditor, final Runnable runnable) {
        super();
        editor = videoEditor;
        afterAd = runnable;
    }

    @Override
    public final void onAdClosed(final AbstractAdManager manager) {
        // The task is posted to the UI thread, since this callback may come from elsewhere.
        editor.runOnUiThread(afterAd);
        super.onAdClosed(manager);
    }
}
