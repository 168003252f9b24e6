// Stand-in for the Batch unlock SDK (com.batch.android), not served by Maven Central.
// Called members only. Batch is a billing-type service and answers unpaid: it unlocks nothing.
// No feature is ever unlocked, so none is ever made.
package com.batch.android;

public final class Feature {

	private String reference;

	public String getReference() {
		return reference;
	}
}
