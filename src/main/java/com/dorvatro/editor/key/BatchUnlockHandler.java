/*
 * Passes the features of offers that Batch redeems automatically to the owning BatchActivity,
 * marked as not restored.
 */
package com.dorvatro.editor.key;

import android.util.Log;

import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;

final class BatchUnlockHandler implements BatchUnlockListener {
	private BatchActivity activity;

	@Override
	public final void onRedeemAutomaticOffer(Offer offer) {
		Log.i("batch", "onRedeemAutomaticOffer");
		activity.handleUnlockedFeatures(offer.getFeatures(), false);
	}

	BatchUnlockHandler(BatchActivity activity) {
		this.activity = activity;
	}
}
