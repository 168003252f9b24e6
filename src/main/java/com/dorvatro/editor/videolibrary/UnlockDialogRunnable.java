/*
 * Shows the editor's dialog with id 739325; any Throwable raised while showing it is logged under
 * the VideoEditor tag instead of propagating.
 */
package com.dorvatro.editor.videolibrary;

import android.util.Log;

final class UnlockDialogRunnable implements Runnable {
    private VideoEditor editor;

    UnlockDialogRunnable(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public final void run() {
        try {
            editor.showDialog(739325);
        } catch (Throwable e) {
            Log.e("VideoEditor", "Showing unlock confirmation dialog has failed", e);
        }
    }
}
