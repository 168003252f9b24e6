// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), not served by Maven Central.
// Called members only. It shows nothing: its listener is kept and never called.
package com.google.android.gms.ads;

public final class InterstitialAd {

	private AdListener adListener;

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
}
