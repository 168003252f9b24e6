/*
 * Click handler that calls showAbout on the VideoEditor given at construction for every click on
 * the attached view.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    private VideoEditor editor;

    public ActionClickListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        editor.showAbout();
    }
}
