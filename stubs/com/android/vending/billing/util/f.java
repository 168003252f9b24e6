// Stand-in for the in-app billing helper (com.android.vending.billing.util, kept under its short
// names), not served by Maven Central. Called members only. It answers unpaid: nothing is ever bought.
package com.android.vending.billing.util;

/** Hears the end of a purchase flow. */
public interface f {

	void a(i result, k purchase);
}
