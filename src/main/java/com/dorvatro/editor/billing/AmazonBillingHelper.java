/*
 * Keeps the AmazonBillingActivity passed to its private constructor, plus three static int arrays
 * whose build methods each return null.
 */
package com.dorvatro.editor.billing;

final class AmazonBillingHelper {
	private AmazonBillingActivity activity;
	private static int[] secondTable;
	private static int[] firstTable;
	private static int[] thirdTable;

	private AmazonBillingHelper(AmazonBillingActivity activity) {
		this.activity = activity;
	}

	private static int[] buildFirstTable() {
		return null;
	}

	private static int[] buildSecondTable() {
		return null;
	}

	private static int[] buildThirdTable() {
		return null;
	}

}
