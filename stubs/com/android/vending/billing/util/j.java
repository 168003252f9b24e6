// Stand-in for the in-app billing helper (com.android.vending.billing.util, kept under its short
// names), not served by Maven Central. Called members only. It answers unpaid: nothing is ever bought.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.List;

/** The owned items: always none. */
public class j {

	private final List<k> purchases = new ArrayList<k>();

	/** All owned purchases. */
	public List<k> a() {
		return purchases;
	}
}
