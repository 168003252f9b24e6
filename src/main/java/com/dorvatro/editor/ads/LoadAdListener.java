/*
 * Handles an interstitial's load-then-show lifecycle. On the first load event it cancels the
 * pending timeout and shows the ad unless the callback's onAdLoaded returns false. It forwards
 * open, close and failure events to the optional callback and keeps the manager's shown flag
 * current. On close it detaches itself and starts another load.
 */
package com.dorvatro.editor.ads;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;

class LoadAdListener extends AdListener {
    final AdManager adManager;
    private final Handler handler;
    private final Runnable timeoutRunnable;
    private final AdManager.AdmobCallback callback;
    /**
     * Makes onAdLoaded cancel and show only once, even if the load event repeats.
     */
    private boolean adLoaded = false;

    LoadAdListener(AdManager adManager, Handler handler, Runnable timeoutRunnable, AdManager.AdmobCallback callback) {
        this.adManager = adManager;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.callback = callback;
    }

    private void cancelTimeout(){
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Cancelling here keeps onTimeoutReached from firing after a failure was already reported.
        cancelTimeout();
        if (callback != null) {
            callback.onAdFailedToLoad(adManager);
        }
        super.onAdFailedToLoad(errorCode);
    }

    @Override
    public synchronized void onAdLoaded() {
        if (!adLoaded) {
            adLoaded = true;
            cancelTimeout();
            if (callback == null || callback.onAdLoaded(adManager)) {
                adManager.showAd();
            }
        }
        super.onAdLoaded();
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
        // Detaching first means later events on this interstitial no longer reach this listener's
        // callback.
        adManager.interstitialAd.setAdListener(null);
        adManager.loadAd();
        if (callback != null) {
            callback.onAdClosed(adManager);
        }
        super.onAdClosed();
    }
}
