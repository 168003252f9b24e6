/*
 * Click handler for the video source dialog. The gallery pick is requested before the dismiss, so
 * the dialog is still open while pickVideoFromGallery runs.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class NegativeDialogClickListener implements View.OnClickListener {
    private VideoEditor editor;

    NegativeDialogClickListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        // Opens the gallery picker, then closes the source dialog.
        editor.pickVideoFromGallery();
        editor.dismissDialog(VideoEditor.DIALOG_VIDEO_SOURCE);
    }
}
