// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), not served by Maven Central.
// Called members only. Ads show nothing here: no event ever reaches a listener.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
