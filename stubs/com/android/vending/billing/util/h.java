// Stand-in for the in-app billing helper (com.android.vending.billing.util, kept under its short
// names), not served by Maven Central. Called members only. It answers unpaid: nothing is ever bought.
package com.android.vending.billing.util;

/** Hears the end of an inventory query. */
public interface h {

	void a(i result, j inventory);
}
