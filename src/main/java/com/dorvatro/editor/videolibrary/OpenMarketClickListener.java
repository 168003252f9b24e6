package com.dorvatro.editor.videolibrary;

import android.view.View;

final class OpenMarketClickListener implements View.OnClickListener {
    private AboutActivity activity;

    private final String packageName;

    OpenMarketClickListener(final AboutActivity activity, final String page) {
        this.activity = activity;
        packageName = page;
    }

    @Override
    public final void onClick(final View aV) {
        // Opens the store details page for the given package id.
        AboutActivity.openUrl(activity, "market://details?id=" + packageName);
    }
}
