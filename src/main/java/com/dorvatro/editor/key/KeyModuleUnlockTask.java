/*
 * Subclass of KeyModuleTask that forwards its unlock hooks to the activity: a full unlock goes to
 * unlockAllItems, and a partial one goes with its item id list to unlockSomeItems.
 */
package com.dorvatro.editor.key;

import android.content.Context;

import java.util.List;

final class KeyModuleUnlockTask extends KeyModuleTask {

    private KeyActivity activity;

    KeyModuleUnlockTask(KeyActivity activity, Context context, String itemId, String deviceId, String userId) {
        super(context, itemId, deviceId, userId);
        this.activity = activity;
    }

    @Override
    protected final void onAllItemsUnlocked() {
        activity.unlockAllItems();
    }

    @Override
    protected final void onItemsUnlocked(List itemIds) {
        activity.unlockSomeItems(itemIds);
    }
}
