/*
 * Dialog button handler that starts camera recording through the VideoEditor; neither the dialog
 * nor the pressed button is inspected.
 */
package com.dorvatro.editor.videolibrary;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    private VideoEditor editor;

    DialogOkListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.recordVideoWithCamera();
    }
}
