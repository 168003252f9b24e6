/*
 * Receives the callback for a RestorePurchasesRunnable's request. When result.b() is false, it
 * reports every entry of inventory.a() to that runnable's activity through onItemBought, with
 * restored set to true.
 */
package com.dorvatro.editor.billing;

import android.util.Log;

import com.android.vending.billing.util.h;
import com.android.vending.billing.util.i;
import com.android.vending.billing.util.j;
import com.android.vending.billing.util.k;

import java.util.List;

final class QueryInventoryListener implements h {
	private RestorePurchasesRunnable restoreTask;

	QueryInventoryListener(RestorePurchasesRunnable parentTask) {
		this.restoreTask = parentTask;
	}

	@Override
	public final void a(i result, j inventory) {
		Log.i(BillingActivity.TAG, "onQueryInventoryFinished");

		if (result.b()) {
			// handle error here
			Log.i(BillingActivity.TAG, "Failed to query inventory: " + result);
		} else {
			// The cast to a List of k is unchecked; an empty list reports nothing.
			List<k> purchases = (List<k>) inventory.a();
			for (k purchase : purchases) {
				this.restoreTask.activity.onItemBought(purchase.a(), true);
			}
		}
	}
}
