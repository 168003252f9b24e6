/*
 * Dialog-button listener that reads the code typed into the EditText. It passes the code, with the
 * showDialog flag and the optional callback, to the activity's unlockWithBatchCodeAsync.
 */
package com.dorvatro.editor.key;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Redeems the entered code when the dialog button is clicked
 */
final class BatchCodeClickListener implements DialogInterface.OnClickListener {

    private BatchActivity activity;
    private final EditText codeInput;
    private final boolean showDialog;
    private final UnlockCallback unlockCallback;

    BatchCodeClickListener(BatchActivity activity, EditText codeInput, boolean showDialog, UnlockCallback unlockCallback) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.showDialog = showDialog;
        this.unlockCallback = unlockCallback;
    }

    public final void onClick(DialogInterface dialog, int which) {
        String inputText = codeInput.getText().toString();
        // A null text becomes the empty string, so the activity always receives a non-null code;
        // no trimming or validation happens here.
        String code = inputText == null ? "" : inputText;
        activity.unlockWithBatchCodeAsync(code, showDialog, unlockCallback);
    }
}
