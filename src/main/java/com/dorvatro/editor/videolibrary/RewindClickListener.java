/*
 * Click handler that steps playback 5 seconds back from the current position, refreshes the
 * progress display and shows the controls for 3000 ms; it does nothing before a player is
 * attached.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class RewindClickListener implements View.OnClickListener {
    private VideoControllerView controller;

    RewindClickListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onClick(final View aV) {
        if (controller.player == null) {
            return;
        }
        int pos = controller.player.getCurrentPosition();
        pos -= 5000;
        controller.player.seekTo(pos);
        controller.updateProgress();
        controller.show(3000);
    }
}
