package com.dorvatro.editor.ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class AdManager implements AbstractAdManager {

    private boolean loadingStarted;
    boolean fullscreenAdShowed;
    protected Context context;
    InterstitialAd interstitialAd;
    public AdManager(Context context, String interstitialKey) {
        this.context = context;
        createFullscreenAd(context, interstitialKey);
        fullscreenAdShowed = false;
    }

    /**
     * Acts as a one-shot gate: only the first call returns true, and every later call returns
     * false because loadingStarted is never reset here.
     */
    protected synchronized boolean loadAd(){
        if (!loadingStarted){
            loadingStarted = true;
            return true;
        }
        return false;
    }

    public boolean isFullscreenAdShowed() {
        return fullscreenAdShowed;
    }

    @Override
    public boolean isAdReady() {
        // Always false here, so showAd never takes the ready branch unless a subclass overrides
        // this.
        return false;
    }

    public boolean showFullscreenAd() {
        return showAd(null, false, null);
    }

    public boolean showFullscreenAdOrAdWindow(AdsWindowActivity adsWindowActivity) {
        return showAd(adsWindowActivity, false, null);
    }

    /**
     * The closeAppWhenClosesAd flag is passed to showAd, but the shown branches never read it.
     */
    public boolean showFullscreenAd(boolean closeAppWhenClosesAd) {
        return showAd(null, closeAppWhenClosesAd, null);
    }

    public boolean showFullscreenAd(AdmobCallback callback) {
        return showAd(null, false, callback);
    }

    /**
     * Wraps the plain AdCallback in an AdmobCallback so showAd can take it; onAdLoaded keeps its
     * default of true, and a null adCallback turns every event into a no-op.
     */
    @Override
    public boolean showFullscreenAd(final AdCallback adCallback) {
        AdmobCallback callback = new AdmobCallback() {
            @Override
            public void onAdOpened(AbstractAdManager adManager) {
                if (adCallback != null) {
                    adCallback.onAdOpened(adManager);
                }
            }

            @Override
            public void onAdClosed(AbstractAdManager adManager) {
                if (adCallback != null) {
                    adCallback.onAdClosed(adManager);
                }
            }

            @Override
            public void onAdFailedToLoad(AbstractAdManager adManager) {
                if (adCallback != null) {
                    adCallback.onAdFailedToLoad(adManager);
                }
            }

            @Override
            public void onTimeoutReached(AbstractAdManager adManager) {
                if (adCallback != null) {
                    adCallback.onTimeoutReached(adManager);
                }
            }

            @Override
            public void onAdsDisabled(AbstractAdManager adManager) {
                if (adCallback != null) {
                    adCallback.onAdsDisabled(adManager);
                }
            }
        };
        // The argument is typed AdmobCallback, so this resolves to the AdmobCallback overload
        // rather than calling itself again.
        return showFullscreenAd(callback);
    }


    /**
     * Shows the fullscreen ad if possible, following this logic:
     * 1) If isAdsEnabled is false, nothing is shown and AdmobCallback#onAdsDisabled is called
     * 2) If isAdReady is true, then the ad is showed immediately, without calling any callback
     * 3) If isAdReady is false and activity is not null, then the ads window is showed and the ad load is started
     * 4) If isAdReady is false and callback is not null, then AdmobCallback#onAdFailedToLoad gets called
     * 5) If isAdReady is false and activity and callback are both null, nothing is shown
     *
     * @param activity the activity showing the ads window, use null when alternatives are not needed
     * @param callback the AdmobCallback, use null when alternatives are not needed
     */
    private boolean showAd(AdsWindowActivity activity, boolean closeOnDismiss, AdmobCallback callback) {
        // Passing both a window activity and a callback is rejected before any ad logic runs.
        if (activity != null && callback != null) {
            throw new UnsupportedOperationException("showAd version with adsWindow and callback is not implemented");
        }
        // Checked in this order, so disabled ads win over a ready ad. Only the ready and window
        // branches return true; the callback branches return false.
        if (!isAdsEnabled()) {
            if (callback != null) {
                callback.onAdsDisabled(this);
            }
        } else if (isAdReady()) {
            showAd();
            return true;
        } else if (activity != null) {
            activity.showAdsWindow();
            // The window is shown before loading starts, and the return value of loadAd is
            // ignored, so an already started load still returns true.
            loadAd();
            return true;
        } else if (callback != null) {
            callback.onAdFailedToLoad(this);
        }
        return false;
    }

    protected boolean isAdsEnabled() {
        return true;
    }

    public void showFullscreenAdAsync(long timeoutMillis, AdmobCallback callback) {
        // do nothing
    }

    protected void showAd() {
        // do nothing
    }

    private void createFullscreenAd(Context context, String interstitialKey) {
        // do nothing
    }

    /**
     * Adds a load hook that lets the caller veto showing an ad that has already loaded.
     */
    public static abstract class AdmobCallback extends AdCallback {

        /**
         * Called when an ad is loaded. If it returns false, the loaded ad is not shown.
         */
        public boolean onAdLoaded(AbstractAdManager adManager){
            return true;
        }
    }
}
