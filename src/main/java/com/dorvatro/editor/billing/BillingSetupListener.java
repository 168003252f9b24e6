/*
 * Receives the billing helper's setup result and stores it in BillingActivity.billingSupported,
 * which purchaseItem checks. Only when result.a() is true, and isBillingRestoreNeeded agrees, does
 * it start restorePurchasesAsync.
 */
package com.dorvatro.editor.billing;

import android.util.Log;

import com.android.vending.billing.util.g;
import com.android.vending.billing.util.i;

final class BillingSetupListener implements g {
	private BillingActivity activity;

	BillingSetupListener(BillingActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public final void a(i result) {
		if (!result.a()) {
			Log.i(BillingActivity.TAG, "Problem setting up in-app billing: " + result);
			activity.billingSupported = false;
			return;
		} else {
			activity.billingSupported = true;
		}

		if (activity.isBillingRestoreNeeded()) activity.restorePurchasesAsync();
	
	}
}
