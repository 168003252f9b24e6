/*
 * Toggles the controller's player between playing and paused when the play/pause button is
 * clicked.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    private VideoControllerView controller;

    PauseClickListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onClick(final View aV) {
        // No player has been set through setMediaPlayer yet, so the click does nothing.
        if (controller.player == null) {
            return;
        }
        // Toggles playback and keeps the controller shown for 3 seconds.
        if (controller.player.isPlaying()) {
            controller.player.pause();
        } else {
            controller.player.start();
        }
        // Called after the toggle so the icon matches the new state.
        controller.updatePlayPauseButton();
        controller.show(3000);
    }
}
