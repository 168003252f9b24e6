package com.dorvatro.editor.videolibrary;

import android.widget.CompoundButton;

/**
 * Relays a checked change to the activity's option at a fixed index, passing the inverted checked
 * state.
 */
final class ActivityToggleListener implements CompoundButton.OnCheckedChangeListener {
    private BaseActivity activity;
    private final int index;

    ActivityToggleListener(BaseActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking enables the option and checking disables it.
        BaseActivity.setDialogShown(activity, index, !isChecked);
    }
}
