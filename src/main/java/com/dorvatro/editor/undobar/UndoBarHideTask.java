/*
 * Runnable that ends the current message's display: a listener that also implements UndoBarEvent
 * first gets onHide with the message's undo token, then the bar is hidden using the message's
 * immediate flag.
 */
package com.dorvatro.editor.undobar;

final class UndoBarHideTask implements Runnable {

    private UndoBarController controller;
    
    UndoBarHideTask(UndoBarController controller) {
        this.controller = controller;
    }

    @Override
	public final void run() {
        if (UndoBarController.getListener(controller) instanceof UndoBarEvent) {
            ((UndoBarEvent) UndoBarController.getListener(controller)).onHide(controller.currentMessage.undoToken);
        }

        if (controller.currentMessage.immediate) {
            UndoBarController.hideUndoBar(controller, true);
        } else {
            UndoBarController.hideUndoBar(controller, false);
        }
    }
}
