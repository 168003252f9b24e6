/*
 * Follows an already-loaded interstitial while it is shown. It sets the manager's shown flag,
 * forwards open and close to the optional callback, and on close either ends the process or starts
 * another load.
 */
package com.dorvatro.editor.ads;

import com.google.android.gms.ads.AdListener;

class ShowAdListener extends AdListener {
    final AdManager adManager;
    private final AdManager.AdmobCallback callback;
    private final boolean exitOnDismiss;

    ShowAdListener(AdManager adManager, AdManager.AdmobCallback callback, boolean exitOnDismiss) {
        this.adManager = adManager;
        this.callback = callback;
        this.exitOnDismiss = exitOnDismiss;
    }

    @Override
    public void onAdOpened() {
        adManager.fullscreenAdShowed = true;
        if (callback != null) {
            callback.onAdOpened(adManager);
        }
        super.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        adManager.fullscreenAdShowed = false;
        if (callback != null) {
            callback.onAdClosed(adManager);
        }
        // The callback's onAdClosed runs before System.exit(0), so it is the last hook when
        // exitOnDismiss is set.
        if (exitOnDismiss) {
            System.exit(0);
        } else {
            adManager.loadAd();
        }
        super.onAdClosed();
    }
}
