package com.dorvatro.editor.videolibrary;

import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    private VideoEditor editor;

    DialogDismissClickListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        // Runs the source choice, then closes the source dialog.
        editor.chooseVideoSource();
        editor.dismissDialog(VideoEditor.DIALOG_VIDEO_SOURCE);
    }
}
