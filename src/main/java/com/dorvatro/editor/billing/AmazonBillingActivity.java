package com.dorvatro.editor.billing;

import android.os.Bundle;

import com.dorvatro.editor.key.BatchActivity;
import com.dorvatro.editor.reversevideo.R;

/**
 * Activity for handling in-apps purchases with Amazon store.
 */
public abstract class AmazonBillingActivity extends BatchActivity {

	private String amazonUserId;
	private String amazonMarketplace;

	public AmazonBillingActivity() {
		super();
	}

	/**
	 * Returning null or an empty array leaves Amazon billing disabled, so onCreate skips
	 * initAmazonBilling and restoreAmazonItemsAsync reports false.
	 */
	protected String[] getAmazonSkus() {
		return null;
	}

	/**
	 * Billing is enabled when at least one Amazon SKU is set.
	 * @return True if billing is enabled,
	 * False otherwise.
	 */
	public boolean isAmazonBillingEnabled() {
		String[] skus = getAmazonSkus();
		return skus != null && skus.length > 0;
	}

	/**
	 * Restored is true when the item comes from a restore rather than a new purchase; override to
	 * grant the item.
	 */
	protected void onAmazonItemBought(final String sku, final boolean restored) {
		showToastOnUI(getString(R.string.billing_item_bought) + " itemId=" + sku + ", restored=" + restored);
	}

	protected void onAmazonItemRevoked(final String sku, final long date) {
		showToastOnUI("Item has been revoked: " + sku);
	}

	protected void onAmazonPurchaseFailed(final String sku) {
		showToastOnUI(getString(R.string.amazon_purchase_failed));
	}

	/**
	 * Only installers whose package name starts with "com.amazon" count; a null installer, such as
	 * a sideloaded install, gives false.
	 */
	public boolean isAppFromAmazonAppStore() {
		String installerPackageName = getPackageManager().getInstallerPackageName(this.getPackageName());
		return installerPackageName != null && installerPackageName.startsWith("com.amazon");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isAmazonBillingEnabled()) {
			initAmazonBilling();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isAmazonBillingEnabled()) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAmazonBillingEnabled()) {
		}
		// Called on every resume, whether or not billing is enabled; the method itself checks the
		// flag.
		restoreAmazonItemsAsync();
	}

	/**
	 * @return True if Amazon billing is enabled.
	 */
	public boolean restoreAmazonItemsAsync() {
		return isAmazonBillingEnabled();
	}

	/**
	 * Perform purchase of managed item.
	 * Reports a failed purchase when the product is not available.
	 * @param sku Item SKU
	 */
	public void purchaseAmazonItem(final String sku) {
		// An available product goes no further here and is left to subclasses; only the
		// unavailable case is reported.
		if (!isAmazonProductAvailable(sku)) {
			onAmazonPurchaseFailed(sku);
		}
	}

	/**
	 * Override to perform non UI billing initialization. Called from {@link #onCreate(Bundle)}.
	 */
	protected void initAmazonBilling() {
	}

	/**
	 * Every SKU is unavailable by default, so purchaseAmazonItem always reports failure unless
	 * this is overridden.
	 */
	protected boolean isAmazonProductAvailable(final String sku) {
		return false;
	}

}
