/*
 * Contract for ad sources that report readiness and show fullscreen ads.
 */
package com.dorvatro.editor.ads;

public interface AbstractAdManager {
    public boolean showFullscreenAd();
    public boolean showFullscreenAd(AdCallback callback);
    public boolean isAdReady();
}
