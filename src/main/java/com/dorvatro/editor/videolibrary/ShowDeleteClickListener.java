/*
 * Click handler that opens the player's delete confirmation dialog; clicks are ignored while no
 * player is attached to the controller.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class ShowDeleteClickListener implements View.OnClickListener {
    private VideoControllerView controller;

    ShowDeleteClickListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onClick(final View aV) {
        if (controller.player == null) {
            return;
        }
        controller.player.showDeleteDialog();
    }
}
