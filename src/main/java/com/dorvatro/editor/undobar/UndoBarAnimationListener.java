/*
 * Handles the end of an undo bar animation: it clears the controller's current animation and its
 * animating flag, then shows the message it was built with, if one was given.
 */
package com.dorvatro.editor.undobar;

import android.view.animation.Animation;

final class UndoBarAnimationListener implements Animation.AnimationListener {

	private final UndoBarController.Message message;
	private UndoBarController controller;

	UndoBarAnimationListener(UndoBarController controller,
			UndoBarController.Message message) {
		this.controller = controller;
		this.message = message;
	}

	@Override
	public final void onAnimationEnd(
			@SuppressWarnings("unused") Animation animation) {
		// Both are cleared before showMessage runs, so the controller is no longer marked as
		// animating when the next message starts.
		UndoBarController.setCurrentAnimation(controller, null);
		UndoBarController.setAnimating(controller, false);
		// show the next queued message, if any
		if (this.message != null) {
			controller.showMessage(this.message);
		}
	}

	@Override
	public final void onAnimationRepeat(
			@SuppressWarnings("unused") Animation animation) {
	}

	@Override
	public final void onAnimationStart(
			@SuppressWarnings("unused") Animation animation) {
	}

}
