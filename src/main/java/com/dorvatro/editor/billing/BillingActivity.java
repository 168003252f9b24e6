package com.dorvatro.editor.billing;

import android.content.Intent;
import android.os.Handler;

import com.android.vending.billing.util.b;
import com.android.vending.billing.util.f;
import com.dorvatro.editor.key.KeyActivity;
import com.dorvatro.editor.reversevideo.R;

/**
 * Base activity for in-app billing through the helper; subclasses enable it by returning a public
 * key and calling initBilling.
 */
public abstract class BillingActivity extends KeyActivity {
	protected static final String TAG = "BillingActivity";
	protected static final int BILLING_REQUEST_CODE = 1527;
	
	/**
	 * True once in-app billing setup has succeeded.
	 */
	protected boolean billingSupported = false;

	/**
	 * Key for receiving in-apps (not specific to certain SKU).
	 * @return Public encoded key
	 */
	protected String getBillingEncodedPublicKey() {
		return null;
	}

	/**
	 * Billing is enabled when public key is set. 
	 * @return True if billing is enabled,
	 * False otherwise.
	 */
	protected boolean isBillingEnabled() {
		return getBillingEncodedPublicKey() != null;
	}

	/**
	 * Is item restoring needed on startup.
	 * True by default.
	 */
	protected boolean isBillingRestoreNeeded() {
		return true;
	}

	protected void onItemBought(final String sku, final boolean restored) {
		showToastOnUI(getString(R.string.billing_item_bought) + " itemId=" + sku + ", restored=" + restored);
	}

	protected void onBillingNotSupported() {
		showToastOnUI(getString(R.string.billing_not_supported));
	}
	
	protected void onLaunchPurchaseException(final Throwable e) {
		showToastOnUI(getString(R.string.billing_launch_purchase_error));
	}
	
	public void purchaseItem(final String sku) {
		if (billingSupported) {
			// Skips the launch when the helper reports true from b() or the activity is finishing,
			// so no purchase flow starts on a dying activity.
			if (!mHelper.b() && !isFinishing()) {
				mHelper.c();
				String payload = "";
				try {
					// Launch failures of any kind are caught and reported through
					// onLaunchPurchaseException rather than thrown to the caller.
					mHelper.a(this, sku, "inapp", BILLING_REQUEST_CODE, 
							mPurchaseFinishedListener, payload);
				} catch (Throwable e) {
					onLaunchPurchaseException(e);
				}
			}
		} else {
			onBillingNotSupported();
		}
	}

	// Listener that's called when a purchase flow finishes
    private f mPurchaseFinishedListener = new PurchaseFinishedListener(this);

	/**
	 * Requires a non-null public key; call once, since each call replaces mHelper without
	 * disposing the earlier one.
	 */
	protected void initBilling() {
        // Create the helper, passing it our context and the public key
		mHelper = new b(this, getBillingEncodedPublicKey());

       mHelper.a(false);

        // Start setup; the specified listener will be called once setup completes.
       mHelper.a(new BillingSetupListener(this));
	}

	protected void restorePurchasesAsync() {
		// The thread group logs any uncaught exception from the restore thread instead of letting
		// it reach the default handler.
		ThreadGroup threadGroup = new RestoreThreadGroup("restorePurchasesThreadGroup");
		// Created on the calling thread, so it is bound to that thread's looper.
		Handler handler = new Handler();
		Thread thread = new RestoreThread(threadGroup, new RestorePurchasesRunnable(this, handler));
        thread.start();
	}
	
	// helper object
	protected b mHelper;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Results the helper does not claim, or any result before initBilling, go to the
		 // superclass.
		 if (mHelper == null || !mHelper.a(requestCode, resultCode, data)) {
	            // not handled by the billing helper, so pass it on
			 super.onActivityResult(requestCode, resultCode, data);
		 }
	}
	
	@Override
	protected void onDestroy() {
		// The helper exists only after initBilling, hence the null check.
		if (mHelper != null) mHelper.a();
		super.onDestroy();
	}

	protected void showToastOnUI(final String text) {
		runOnUiThread(new ToastRunnable(this, text));
	}
}
