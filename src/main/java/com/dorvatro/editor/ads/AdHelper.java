/*
 * Tries ad managers in the given order and stops at the first whose showFullscreenAd returns true;
 * an empty list yields false.
 */
package com.dorvatro.editor.ads;

public class AdHelper {

    public static boolean showFirstAvailableAd(AbstractAdManager ... adManagers) {
        boolean isAdShown = false;
        for (AbstractAdManager adManager : adManagers) {
            if (adManager.showFullscreenAd()) {
                isAdShown = true;
                break;
            }
        }
        return isAdShown;
    }

    /**
     * The same callback goes to each manager tried, so a manager that cannot show may fire it
     * before the next one runs.
     */
    public static boolean showFirstAvailableAd(AdCallback callback, AbstractAdManager ... adManagers) {
        boolean isAdShown = false;
        for (AbstractAdManager adManager : adManagers) {
            if (adManager.showFullscreenAd(callback)) {
                isAdShown = true;
                break;
            }
        }
        return isAdShown;
    }

}
