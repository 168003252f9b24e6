package com.dorvatro.editor.videolibrary;

import android.view.WindowManager;

/**
 * {@link Runnable} to close status bar
 * 
 */
final class FullscreenRunnable implements Runnable {
    /** the editor to run towards. */
    private VideoEditor editor;

    /**
     * Constructor.
     * 
     * @param videoEditor the Editor to run on
     */
    FullscreenRunnable(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void run() {
        // Sets the full-screen window flag, which hides the status bar.
        editor.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
