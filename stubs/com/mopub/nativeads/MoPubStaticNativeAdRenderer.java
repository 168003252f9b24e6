// Stand-in for MoPub's MoPubStaticNativeAdRenderer (com.mopub.nativeads), not served by Maven Central.
// Called members only. No ad is ever loaded, so it renders nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

	final ViewBinder viewBinder;

	public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}
}
