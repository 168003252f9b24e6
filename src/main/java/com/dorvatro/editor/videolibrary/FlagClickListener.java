package com.dorvatro.editor.videolibrary;

import android.view.View;

final class FlagClickListener implements View.OnClickListener {
    private VideoEditor editor;

    FlagClickListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        // Calls flagVideo with true.
        editor.flagVideo(true);
    }
}
