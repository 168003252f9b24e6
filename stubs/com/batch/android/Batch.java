// Stand-in for the Batch unlock SDK (com.batch.android), not served by Maven Central.
// Called members only. Batch is a billing-type service and answers unpaid: it unlocks nothing.
// Every code redemption fails with INVALID_CODE (a key error); a restore finds no feature.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class Batch {

	private static Config config;

	private Batch() {
	}

	public static void setConfig(Config config) {
		Batch.config = config;
	}

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onNewIntent(Activity activity, Intent intent) {
	}

	/** Answers on the main thread, as the service's callbacks come. */
	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static final class Unlock {

		private static BatchUnlockListener unlockListener;

		private Unlock() {
		}

		/** No automatic offer is ever redeemed, so the listener is kept and never called. */
		public static void setUnlockListener(BatchUnlockListener listener) {
			unlockListener = listener;
		}

		public static void restore(final BatchRestoreListener listener) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onRestoreSucceed(Collections.<Feature>emptyList());
				}
			});
		}

		public static void redeemCode(final String code, final BatchCodeListener listener) {
			post(new Runnable() {
				@Override
				public void run() {
					// Fails every code without contacting the Batch service, which the real SDK
					// does to check it.
					listener.onRedeemCodeFailed(code, FailReason.INVALID_CODE, null);
				}
			});
		}
	}
}
