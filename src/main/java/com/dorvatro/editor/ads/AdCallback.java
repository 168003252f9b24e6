package com.dorvatro.editor.ads;

/**
 * Every hook has an empty body, so subclasses override only the events they care about.
 */
public abstract class AdCallback {

        /**
         * Called when an ad is opened.
         */
        public void onAdOpened(AbstractAdManager adManager){}

        /**
         * Called when the opened ad is closed.
         */
        public void onAdClosed(AbstractAdManager adManager){}

        /**
         * Called when an ad request failed or no ad is ready to be shown.
         */
        public void onAdFailedToLoad(AbstractAdManager adManager){}

        /**
         * Called when the timeout of an ad request is reached.
         */
        public void onTimeoutReached(AbstractAdManager adManager){}

        /**
         * Called when ads are disabled, meaning that an ad won't be shown anyway.
         */
        public void onAdsDisabled(AbstractAdManager adManager){}
    }
