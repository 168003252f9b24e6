// Stand-in for the Batch unlock SDK (com.batch.android), not served by Maven Central.
// Called members only. Batch is a billing-type service and answers unpaid: it unlocks nothing.
// No offer is ever redeemed, so none is ever made.
package com.batch.android;

import java.util.List;

public final class Offer {

	private List<Feature> features;

	public List<Feature> getFeatures() {
		return features;
	}
}
