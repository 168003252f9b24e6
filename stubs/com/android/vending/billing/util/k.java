// Stand-in for the in-app billing helper (com.android.vending.billing.util, kept under its short
// names), not served by Maven Central. Called members only. It answers unpaid: nothing is ever bought.
// Nothing is ever bought, so none is ever made.
package com.android.vending.billing.util;

/** A purchase. */
public class k {

	private String sku;

	/** The purchased item's id. */
	public String a() {
		return sku;
	}
}
