/*
 * Click handler that asks the controller's player to share the current video; it does nothing
 * while no player is attached.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    private VideoControllerView controller;

    ShareClickListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onClick(final View aV) {
        if (controller.player == null) {
            return;
        }
        controller.player.shareVideo();
    }
}
