/*
 * Click handler that opens the upgrade-with-unlock dialog on the VideoEditor only when the editor
 * reports that an upgrade should be shown; otherwise the click does nothing.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class ConfirmedActionListener implements View.OnClickListener {
    /** the associated editor. */
    private VideoEditor editor;

    /**
     * Constructor.
     * 
     * @param videoEditor the associated editor
     */
    ConfirmedActionListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        if (editor.shouldShowUpgrade()) {
            editor.showUpgradeWithUnlockDialog();
        }
    }
}
