/*
 * Handles a click on the undo bar's undo control: only when undo is enabled, it passes the current
 * message's undo token to the controller's listener, if one is set, then hides the bar.
 */
package com.dorvatro.editor.undobar;

import android.view.View;

final class UndoBarClickListener implements View.OnClickListener {

	private UndoBarController controller;

	UndoBarClickListener(UndoBarController controller) {
		this.controller = controller;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") View view) {
		if (this.controller.undoEnabled) {
			if (UndoBarController.getListener(this.controller) != null) {
				UndoBarController.getListener(this.controller).onUndo(this.controller.currentMessage.undoToken);
			}
			// The message's immediate flag is passed on as hideUndoBar's second argument.
			if (this.controller.currentMessage.immediate) {
				UndoBarController.hideUndoBar(this.controller, true);
			} else {
				UndoBarController.hideUndoBar(this.controller, false);
			}
		}
	}
}
