/*
 * Shows the message as a long Toast over the activity; showToastOnUI posts it with runOnUiThread.
 */
package com.dorvatro.editor.billing;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private BillingActivity activity;
	private final String message;

	ToastRunnable(BillingActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(activity,
		message, Toast.LENGTH_LONG).show();
	}
}
