/*
 * Click handler that skips playback 15 seconds forward from the current position, refreshes the
 * progress display and shows the controls for 3000 ms.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    private VideoControllerView controller;

    ForwardClickListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onClick(final View aV) {
        // Nothing happens until a player has been attached to the controller.
        if (controller.player == null) {
            return;
        }
        int pos = controller.player.getCurrentPosition();
        pos += 15000;
        controller.player.seekTo(pos);
        controller.updateProgress();
        controller.show(3000);
    }
}
