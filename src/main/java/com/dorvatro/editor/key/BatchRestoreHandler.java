/*
 * Receives Batch restore results for a BatchActivity: restored features go to
 * handleUnlockedFeatures marked as restored, while a failure is only logged and shows nothing to
 * the user.
 */
package com.dorvatro.editor.key;

import android.util.Log;

import com.batch.android.BatchRestoreListener;
import com.batch.android.FailReason;
import com.batch.android.Feature;

import java.util.List;

final class BatchRestoreHandler implements BatchRestoreListener {
	private BatchActivity activity;

	@Override
	public final void onRestoreSucceed(List<Feature> features) {
		Log.i("batch", "onRestoreSucceed");
		activity.handleUnlockedFeatures(features, true);
	}

	@Override
	public final void onRestoreFailed(FailReason reason) {
		Log.i("batch", "onRestoreFailed with reason: " + reason);
	}

	BatchRestoreHandler(BatchActivity activity) {
		this.activity = activity;
	}
}
