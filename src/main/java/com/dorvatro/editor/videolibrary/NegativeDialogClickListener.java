package com.dorvatro.editor.videolibrary;

import android.view.View;

final class NegativeDialogClickListener implements View.OnClickListener {
    private VideoEditor editor;

    NegativeDialogClickListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        // Opens the gallery picker, then closes dialog 739323.
        editor.pickVideoFromGallery();
        editor.dismissDialog(739323);
    }
}
