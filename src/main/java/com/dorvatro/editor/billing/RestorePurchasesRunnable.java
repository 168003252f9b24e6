/*
 * Runs on a RestoreThread, handing mHelper.a a new QueryInventoryListener and the Handler made on
 * the calling thread, so mHelper must already be set.
 */
package com.dorvatro.editor.billing;

import android.os.Handler;

final class RestorePurchasesRunnable implements Runnable {
	BillingActivity activity;
	private final Handler handler;

	RestorePurchasesRunnable(BillingActivity parentActivity, Handler handler) {
		this.activity = parentActivity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		activity.mHelper.a(new QueryInventoryListener(this), handler);
	}
}
