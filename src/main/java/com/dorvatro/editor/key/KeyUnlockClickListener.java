/*
 * Button listener for a key-entry dialog. It reads the raw key text and asks the activity to start
 * an unlock for the stored item, user and device ids.
 */
package com.dorvatro.editor.key;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class KeyUnlockClickListener implements View.OnClickListener {

    private KeyActivity activity;
    private final EditText keyInput;
    private final String itemId;
    private final String userId;
    private final String deviceId;
    private final AlertDialog dialog;

    KeyUnlockClickListener(KeyActivity activity, EditText keyInput, String itemId, String userId, String deviceId, AlertDialog dialog) {
        this.activity = activity;
        this.keyInput = keyInput;
        this.itemId = itemId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.dialog = dialog;
    }

    public final void onClick(View b) {
        String key = keyInput.getText().toString();
        boolean inited = activity.unlockWithKeyAsync(itemId, key, userId, deviceId);
        // The dialog is dismissed only when unlockWithKeyAsync returns true; otherwise it stays
        // open with the entered text.
        if (inited) {
            dialog.dismiss();
        }
    }
}
