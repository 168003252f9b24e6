package com.dorvatro.editor.videolibrary;

import android.view.View;

final class OpenMarketClickListener implements View.OnClickListener {
    private AboutActivity activity;

    private final String packageName;

    OpenMarketClickListener(final AboutActivity activity, final String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(final View v) {
        // Opens the store details page for the given package id.
        AboutActivity.openUrl(activity, "market://details?id=" + packageName);
    }
}
