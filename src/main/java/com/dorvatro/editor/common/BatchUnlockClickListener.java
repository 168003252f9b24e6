/*
 * Dialog button handler that starts a batch unlock and relays its outcome to an optional
 * UnlockCallback. When the batch unlock fails and a fallback app name was given, it does not
 * report the failure. It stores the reason on the activity and retries the same key through
 * key-module unlocking; AppLibraryActivity.handleUnlockError later reports the stored batch
 * reason.
 */
package com.dorvatro.editor.common;

import android.content.DialogInterface;

import com.batch.android.FailReason;
import com.dorvatro.editor.key.UnlockCallback;

class BatchUnlockClickListener implements DialogInterface.OnClickListener {

	final AppLibraryActivity activity;
	private final boolean showUnlockVerifyingDialog;
	private final UnlockCallback unlockListener;
	private final String keyFallbackAppName;

	BatchUnlockClickListener(AppLibraryActivity activity, boolean showUnlockVerifyingDialog,
							 UnlockCallback unlockListener, String keyFallbackAppName) {
		this.activity = activity;
		this.showUnlockVerifyingDialog = showUnlockVerifyingDialog;
		this.unlockListener = unlockListener;
		this.keyFallbackAppName = keyFallbackAppName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//batch unlock
		activity.showBatchUnlockDialog(showUnlockVerifyingDialog, new UnlockCallback() {
			@Override
			public void onUnlockSuccess(String skuOrOrderId) {
				// The caller's callback is optional, so each relay first checks it for null.
				if (unlockListener != null) {
					unlockListener.onUnlockSuccess(skuOrOrderId);
				}
			}

			@Override
			public boolean onUnlockFailed(String unlockKey, FailReason failReason) {
				//use key fallback if provided and if the typed key is not malformed
				if (keyFallbackAppName != null && !activity.isUnlockKeyMalformed(unlockKey)) {
					// The reason must be stored before the async key unlock starts, because
					// handleUnlockError reads it when that unlock fails; returning true marks the
					// failure as handled.
					activity.batchUnlockFailReason = failReason;
					activity.unlockWithKeyAsync(keyFallbackAppName, unlockKey,
							"", activity.getBatchVeryfingMessage());
					return true;
				}
				// With no fallback, or with a malformed key, the caller's callback decides whether
				// the failure was handled; with no callback the result is false.
				if (unlockListener != null) {
					return unlockListener.onUnlockFailed(unlockKey, failReason);
				}
				return false;
			}

			@Override
			public void onRestoreNeeded(String unlockKey) {
				if (unlockListener != null) {
					unlockListener.onRestoreNeeded(unlockKey);
				}
			}
		});
	}
}
