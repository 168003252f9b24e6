/*
 * Click handler that cancels the controller's pending fade-out and then shows the controller again
 * with a 3000 ms timeout.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class ControllerShowListener implements View.OnClickListener {
    private VideoControllerView controller;

    ControllerShowListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onClick(final View aV) {
        controller.cancelFadeOut();
        controller.show(3000);
    }
}
