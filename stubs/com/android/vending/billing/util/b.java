// Stand-in for the in-app billing helper (com.android.vending.billing.util, kept under its short
// names), not served by Maven Central. Called members only. It answers unpaid: nothing is ever bought.
// Setup succeeds, the inventory holds no purchase and every purchase flow ends unbought.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class b {

	private final Context context;
	private final String publicKey;
	private boolean debugLogging;
	private boolean asyncInProgress;

	public b(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	/** Turns debug logging on or off. */
	public void a(boolean enable) {
		this.debugLogging = enable;
	}

	/** Starts setup; the listener hears the result. */
	public void a(g listener) {
		listener.a(new i(0, "Setup successful."));
	}

	/** Whether an asynchronous operation is in progress. */
	public synchronized boolean b() {
		return asyncInProgress;
	}

	/** Ends the asynchronous operation flag. */
	public synchronized void c() {
		asyncInProgress = false;
	}

	/** Launches a purchase flow: no item is ever sold, so it ends unbought at once. */
	public void a(Activity activity, String sku, String itemType, int requestCode, f listener, String payload) {
		// Calls the listener at once with no purchase, while the real helper answers only after
		// the purchase screen returns.
		listener.a(new i(4, "Item unavailable: nothing is sold here (sku " + sku + ")"), null);
	}

	/** Handles an activity result; no purchase flow ever waits for one. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Queries the owned items (none) and answers through the handler. */
	public void a(final h listener, Handler handler) {
		synchronized (this) {
			asyncInProgress = true;
		}
		final j inventory = new j();
		handler.post(new Runnable() {
			@Override
			public void run() {
				c();
				listener.a(new i(0, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Disposes the helper. */
	public void a() {
	}
}
