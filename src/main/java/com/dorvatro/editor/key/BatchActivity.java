/*
 * Adds Batch SDK unlocking on top of BillingActivity. When a subclass returns a Batch key, the
 * activity configures the SDK in onCreate, forwards lifecycle events, registers an unlock listener
 * and optionally restores offers on each start. Restored features and automatic offers both funnel
 * into handleUnlockedFeatures, which calls onBatchFeatureUnlocked once per feature, and errors can
 * be routed through handleBatchError. Subclasses customise by overriding the hook methods; with
 * the default null key every Batch lifecycle call here is skipped.
 */
package com.dorvatro.editor.key;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.batch.android.Batch;
import com.batch.android.BatchRestoreListener;
import com.batch.android.Config;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.dorvatro.editor.billing.BillingActivity;
import com.dorvatro.editor.reversevideo.R;

import java.util.List;

public abstract class BatchActivity extends BillingActivity {

	public String getBatchVeryfingMessage() {
		return getString(R.string.batch_veryfing);
	}

	/**
	 * Id of the spinner dialog built in onCreateDialog; unlockWithBatchCodeAsync shows it and
	 * hideBatchVeryfingDialog dismisses it.
	 */
	protected static final int BATCH_VERIFYING_UNLOCK_DIALOG_ID = 1723948106;

	private ProgressDialog verifyingUnlockKeyDialog;
	private BatchRestoreListener restoreListener;

	/**
	 * The default null turns off all Batch handling; a subclass enables it by returning its key.
	 */
	protected String getBatchKey() {
		return null;
	}

	protected boolean isBatchEnabled() {
		return getBatchKey() != null;
	}

	/**
	 * Returning true restores offers on every onStart.
	 */
	protected boolean isBatchRestoreNeeded() {
		return true;
	}

	protected void onBatchFeatureUnlocked(String featureName, boolean restored) {
		showToastOnUI(getString(R.string.batch_unlock_success) + " featureName=" + featureName + ", restored=" + restored);
	}

	protected void onBatchFeatureRestoreNeeded() {
		restoreBatchOffers();
	}

	protected void onBatchConnectionError() {
		showToastOnUI(getString(R.string.batch_unlock_connection_error));
	}

	protected void onBatchKeyError() {
		showToastOnUI(getString(R.string.batch_unlock_key_error));
	}

	protected void onBatchServerError() {
		showToastOnUI(getString(R.string.batch_unlock_server_error));
	}

	public BatchActivity() {
		// One restore handler is created per activity and reused for every restoreBatchOffers
		// call.
		restoreListener = new BatchRestoreHandler(this);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == BATCH_VERIFYING_UNLOCK_DIALOG_ID) {
			// The dialog can't be cancelled by the user or by touching outside it, so it stays
			// until hideBatchVeryfingDialog dismisses it.
			verifyingUnlockKeyDialog = new ProgressDialog(this);
			verifyingUnlockKeyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			verifyingUnlockKeyDialog.setCanceledOnTouchOutside(false);
			verifyingUnlockKeyDialog.setCancelable(false);
			verifyingUnlockKeyDialog.setIndeterminate(true);
			verifyingUnlockKeyDialog.setMessage(getBatchVeryfingMessage());
			return verifyingUnlockKeyDialog;
		} else {
			return super.onCreateDialog(id, args);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isBatchEnabled()) {
			// The config is set here, before the Batch lifecycle calls made in onStart.
			Config batchConfig = new Config(getBatchKey());
			Batch.setConfig(batchConfig);
		}
	}

	@Override
	protected void onDestroy() {
		if (isBatchEnabled()) {
			Batch.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isBatchEnabled()) {
			// A new unlock handler bound to this activity is registered on every start, before
			// Batch.onStart.
			Batch.Unlock.setUnlockListener(new BatchUnlockHandler(this));
			Batch.onStart(this);
			if (isBatchRestoreNeeded()) {
				restoreBatchOffers();
			}
		}
	}

	@Override
	protected void onStop() {
		if (isBatchEnabled()) {
			Batch.onStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (isBatchEnabled()) {
			Batch.onNewIntent(BatchActivity.this, intent);
		}
		super.onNewIntent(intent);
	}

	/**
	 * restored is true for features from a restore and false for automatic offers.
	 */
	final void handleUnlockedFeatures(List<Feature> batchFeatures, boolean restored) {
		for (Feature f : batchFeatures) {
			onBatchFeatureUnlocked(f.getReference(), restored);
		}
	}

	protected void handleBatchError(FailReason reason) {
		// Example: NETWORK_ERROR goes to onBatchConnectionError, INVALID_CODE or
		// MISMATCH_CONDITIONS to onBatchKeyError, and any other reason to onBatchServerError.
		if (reason == FailReason.NETWORK_ERROR) {
			onBatchConnectionError();
		} else if (reason == FailReason.INVALID_CODE || reason == FailReason.MISMATCH_CONDITIONS) {
			onBatchKeyError();
		} else {
			onBatchServerError();
		}
	}

	protected void restoreBatchOffers() {
		Batch.Unlock.restore(restoreListener);
	}

	private void restoreBatchOffers(BatchRestoreListener listener) {
		Batch.Unlock.restore(listener);
	}

	/**
	 * The verifying dialog is shown only when asked; BatchCodeCallback receives the same flag
	 * along with the caller's callback.
	 */
	public void unlockWithBatchCodeAsync(String batchCode, boolean showVeryfingMessage, UnlockCallback callback) {
		if (showVeryfingMessage) {
			showDialog(BATCH_VERIFYING_UNLOCK_DIALOG_ID);
		}
		BatchCodeCallback batchCallback = new BatchCodeCallback(this, callback, showVeryfingMessage);
		Batch.Unlock.redeemCode(batchCode, batchCallback);
	}

	public synchronized void showBatchUnlockDialog(final boolean showVeryfingMessage, final UnlockCallback unlockCallback) {
		final EditText codeEditText = new EditText(this);
		// The typed code reaches BatchCodeClickListener through the EditText on the positive
		// button; the negative button only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.batch_unlock_title).setMessage(R.string.batch_unlock_message)
				.setView(codeEditText)
				.setPositiveButton(R.string.batch_unlock_unlock_button, new BatchCodeClickListener(this, codeEditText, showVeryfingMessage, unlockCallback))
				.setNegativeButton(R.string.batch_unlock_cancel_button, null).create();
		dialog.show();
	}

	final void hideBatchVeryfingDialog() {
		// dismissDialog throws for a dialog that was never shown through showDialog, so any
		// failure is ignored and hiding is then a no-op.
		try {
			dismissDialog(BatchActivity.BATCH_VERIFYING_UNLOCK_DIALOG_ID);
		} catch (Throwable t) {

		}
	}

}
