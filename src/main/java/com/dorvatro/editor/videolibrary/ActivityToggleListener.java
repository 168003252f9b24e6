package com.dorvatro.editor.videolibrary;

import android.widget.CompoundButton;

/**
 * Relays a checked change to the activity's flag for a fixed dialog id, passing the inverted
 * checked state.
 */
final class ActivityToggleListener implements CompoundButton.OnCheckedChangeListener {
    private BaseActivity activity;
    private final int dialogId;

    ActivityToggleListener(BaseActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking enables the dialog and checking disables it.
        BaseActivity.setDialogShown(activity, dialogId, !isChecked);
    }
}
