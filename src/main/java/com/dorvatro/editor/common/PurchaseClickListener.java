/*
 * Dialog button handler that starts a purchase. It chooses Amazon billing or the regular billing
 * path when clicked, so the check uses the activity's state at that moment.
 */
package com.dorvatro.editor.common;

import android.content.DialogInterface;

class PurchaseClickListener implements DialogInterface.OnClickListener {

	final AppLibraryActivity activity;
	private final String billingItemId;
	private final String amazonSku;

	PurchaseClickListener(AppLibraryActivity activity, String amazonSku, String billingItemId) {
		this.activity = activity;
		this.amazonSku = amazonSku;
		this.billingItemId = billingItemId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Amazon is used only when an Amazon SKU was supplied, the app came from the Amazon store,
		// and Amazon billing is enabled; if any of these fails, the regular item id is used.
		if (amazonSku != null && activity.isAppFromAmazonAppStore() && activity.isAmazonBillingEnabled()) {
			//purchase and unlock using amazon billing
			activity.purchaseAmazonItem(amazonSku);
		} else {
			//purchase and unlock using the regular billing
			activity.purchaseItem(billingItemId);
		}
	}
}
