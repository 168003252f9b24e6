package com.dorvatro.editor.videolibrary;

import android.view.View;

/**
 * controls the Listener associated with the toggle mute button.
 * 
 */
final class PlayPauseToggleListener implements View.OnClickListener {
    /** the associated editor. */
    private VideoEditor editor;

    /**
     * Constructor.
     * 
     * @param videoEditor the associated editor instance
     */
    PlayPauseToggleListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onClick(View v) {
        // Despite the class name, this toggles mute and updates the button to match the new state.
        boolean wasSoundEnabled = editor.isSoundEnabled();
        editor.setSoundEnabled(!wasSoundEnabled);
        editor.updateMuteButton(wasSoundEnabled);
    }
}
