package com.dorvatro.editor.videolibrary;

import android.view.View;

final class DelegateClickListener implements View.OnClickListener {
    /** the associated editor. */
    private VideoEditor editor;

    /**
     * Constructor.
     * 
     * @param videoEditor the associated editor
     */
    DelegateClickListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        // Opens the source-choice dialog.
        editor.showSourceDialog();
    }
}
