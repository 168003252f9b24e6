/*
 * Posted to a Handler as the load timeout; LoadAdListener removes it on load or failure, otherwise
 * it reports onTimeoutReached.
 */
package com.dorvatro.editor.ads;

class TimeoutRunnable implements Runnable {
    final AdManager adManager;
    private final AdManager.AdmobCallback callback;

    TimeoutRunnable(AdManager adManager, AdManager.AdmobCallback callback) {
        this.adManager = adManager;
        this.callback = callback;
    }


    @Override
    public void run() {
        if (callback != null) {
            callback.onTimeoutReached(adManager);
        }
    }
}
