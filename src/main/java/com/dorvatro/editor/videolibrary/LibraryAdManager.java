/*
 * Turns ads off when UsageManager reports a full version for the context, by overriding the base
 * ad manager's enable check.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;

import com.dorvatro.editor.ads.AdManager;

public class LibraryAdManager extends AdManager {

    public LibraryAdManager(Context context, String interstitialKey) {
        super(context, interstitialKey);
    }

    @Override
    protected boolean isAdsEnabled() {
        return !UsageManager.isFullVersion(context);
    }
}
