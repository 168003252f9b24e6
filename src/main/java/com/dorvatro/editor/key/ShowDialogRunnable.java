/*
 * Runnable that ProgressTaskManager posts to the UI thread to bind its progress dialog to the
 * owner activity and show it.
 */
package com.dorvatro.editor.key;

final class ShowDialogRunnable implements Runnable {

    private ProgressTaskManager manager;

    ShowDialogRunnable(ProgressTaskManager parent) {
        manager = parent;
    }

    public final void run() {
        manager.progressDialog.setOwnerActivity(manager.ownerActivity);
        manager.progressDialog.show();
    }
}
