/*
 * Click handler that asks the AboutActivity given at construction to send a feedback email each
 * time the attached view is clicked.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class AboutBackClickListener implements View.OnClickListener {
    private AboutActivity activity;

    AboutBackClickListener(final AboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.sendFeedbackEmail();
    }
}
