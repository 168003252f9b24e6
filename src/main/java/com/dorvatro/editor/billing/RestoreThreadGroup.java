/*
 * A thread group whose uncaughtException only logs any throwable that escapes a restore thread.
 */
package com.dorvatro.editor.billing;

import android.util.Log;

final class RestoreThreadGroup extends ThreadGroup {
	public RestoreThreadGroup(String name) {
		super(name);
	}

	@Override
	public final void uncaughtException(final Thread thread, final Throwable ex) {
		Log.e(BillingActivity.TAG, "restorePurchasesAsync failed with exception: ", ex);
	}
}
