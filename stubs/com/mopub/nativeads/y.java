// Stand-in for MoPub's server ad positioning (com.mopub.nativeads, kept under its short name y),
// not served by Maven Central. Called members only. No ad server is asked: it places no ads.
package com.mopub.nativeads;

public class y {

	public y() {
	}
}
