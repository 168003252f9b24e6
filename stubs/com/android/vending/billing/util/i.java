// Stand-in for the in-app billing helper (com.android.vending.billing.util, kept under its short
// names), not served by Maven Central. Called members only. It answers unpaid: nothing is ever bought.
package com.android.vending.billing.util;

/** The result of a billing operation; response 0 is success. */
public class i {

	private final int response;
	private final String message;

	i(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/** Whether it succeeded. */
	public boolean a() {
		return response == 0;
	}

	/** Whether it failed. */
	public boolean b() {
		return !a();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
