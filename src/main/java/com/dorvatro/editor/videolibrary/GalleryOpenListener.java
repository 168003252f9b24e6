/*
 * Click handler that builds an intent for GalleryActivity from the editor's application context
 * and starts it through startActivityKeepMusic with its flag set to true.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Intent;
import android.view.View;

final class GalleryOpenListener implements View.OnClickListener {
    private VideoEditor editor;

    GalleryOpenListener(final VideoEditor aEditor) {
        editor = aEditor;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(editor.getApplicationContext(), GalleryActivity.class);

        editor.startActivityKeepMusic(intent, true);
    }
}
