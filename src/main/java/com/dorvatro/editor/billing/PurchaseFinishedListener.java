/*
 * Handles the end of a purchase flow started by BillingActivity.purchaseItem. When result.b() is
 * true it only logs; otherwise it passes purchase.a() to onItemBought with restored set to false.
 */
package com.dorvatro.editor.billing;

import android.util.Log;

import com.android.vending.billing.util.f;
import com.android.vending.billing.util.i;
import com.android.vending.billing.util.k;

final class PurchaseFinishedListener implements f {
	private BillingActivity activity;

	PurchaseFinishedListener(BillingActivity parentActivity) {
		activity = parentActivity;
	}

	@Override
	public final void a(i result, k purchase) {
        if (result.b()) {
        	Log.i(BillingActivity.TAG, "Error purchasing: " + result);
            return;
        }

        activity.onItemBought(purchase.a(), false);
    }
}
