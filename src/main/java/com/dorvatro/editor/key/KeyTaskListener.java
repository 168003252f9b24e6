/*
 * Turns a finished key task's TaskResult into activity calls. A success result picks
 * onUnlockAllItems or onUnlockSomeItems. A failure result goes first to handleUnlockError and,
 * when that returns false, to the error handler matching the KeyModuleResult. Progress updates are
 * ignored.
 */
package com.dorvatro.editor.key;

final class KeyTaskListener implements TaskListener {

    private KeyActivity activity;

    KeyTaskListener(KeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTaskProgress(String message, Integer percentage) {
    }

    @Override
    public final void onTaskFinished(TaskResult result) {
        if (result.isSuccess()) {
            if (result.getResult().equals(KeyModuleTask.KeyModuleResult.ALL_ITEMS_UNLOCKED)) {
                activity.onUnlockAllItems();
            } else if (result.getResult().equals(KeyModuleTask.KeyModuleResult.SOME_ITEMS_UNLOCKED)) {
                activity.onUnlockSomeItems();
            }
        } else {
            // On failure the stored result is cast to KeyModuleResult; values outside the five
            // listed cases get no handler.
            KeyModuleTask.KeyModuleResult r = (KeyModuleTask.KeyModuleResult) result.getResult();
            if (!activity.handleUnlockError(r)) {
                switch (r) {
                    case KEY_ERROR:
                        activity.onKeyError();
                        break;
                    case SERVER_ERROR:
                        activity.onServerError();
                        break;
                    case DEVICE_ERROR:
                        activity.onDeviceError();
                        break;
                    case HASH_ERROR:
                        activity.onHashError();
                        break;
                    case CONNECTION_ERROR:
                        activity.onConnectionError();
                        break;
                }
            }
        }
        // The activity's keyTask is cleared on every outcome, success or failure.
        activity.keyTask = null;
    }
}
