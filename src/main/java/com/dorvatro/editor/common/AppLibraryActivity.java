/*
 * Provides the base activity's upgrade-prompt overloads, the cookie-consent flow and the routing
 * of unlock errors. The upgrade overloads pass their arguments on to one private six-argument
 * method, filling in null, false or true for whatever the caller leaves out. The cookie flow runs
 * in this order: showCookiesInfoDialogIfNecessary checks the country and the stored consent,
 * showDialog reaches onCreateDialog, and onCreateDialog builds the dialog whose button writes
 * consent to a private preferences file. handleUnlockError uses batchUnlockFailReason, which
 * BatchUnlockClickListener sets before it falls back to key unlocking.
 */
package com.dorvatro.editor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.batch.android.FailReason;
import com.dorvatro.editor.billing.AmazonBillingActivity;
import com.dorvatro.editor.key.KeyModuleTask.KeyModuleResult;
import com.dorvatro.editor.key.UnlockCallback;
import com.dorvatro.editor.reversevideo.R;

import java.util.Arrays;
import java.util.Locale;

public abstract class AppLibraryActivity extends AmazonBillingActivity {
	protected static final int UPGRADE_TO_FULL_VERSION_DIALOG_ID = 48912421;
	protected static final int COOKIES_DIALOG_ID = 48912422;
	private static final String COOKIES_PREFERENCES_NAME = "CookiesPreferences";
	private static final String COOKIES_ACCEPTED_KEY = "Accepted";
	/**
	 * Lowercase two-letter country codes; isCookiesRequired lowercases the telephony country
	 * before looking it up in this list.
	 */
	public static final String[] EU_COUNTRIES = {"at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu",
			"ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb"};

	/**
	 * Set by BatchUnlockClickListener when a batch unlock fails and a key fallback starts; it is
	 * read and cleared in handleUnlockError.
	 */
	FailReason batchUnlockFailReason;
	private AlertDialog upgradeDialog;

	protected void showUpgradeToFullVersionWithUnlockDialog(String message, boolean showUnlockVerifyingDialog,
															UnlockCallback unlockListener, String keyFallbackAppName) {
		showUpgradeToFullVersionWithUnlockDialog(message, null, showUnlockVerifyingDialog, unlockListener,
				keyFallbackAppName);
	}

	/**
	 * Passes true for the unlock-button flag, so every unlock-style request reaches the private
	 * method with that flag on.
	 */
	protected void showUpgradeToFullVersionWithUnlockDialog(String message, String amazonSku,
															boolean showUnlockVerifyingDialog, UnlockCallback unlockListener, String keyFallbackAppName) {
		showUpgradeToFullVersionDialog(message, amazonSku,
				true, showUnlockVerifyingDialog, unlockListener, keyFallbackAppName);
	}

	protected void showUpgradeToFullVersionDialog(String message) {
		showUpgradeToFullVersionDialog(message, null);
	}

	/**
	 * Plain upgrade prompt: unlock button and verifying dialog are off, and there is no callback
	 * or fallback app name.
	 */
	protected void showUpgradeToFullVersionDialog(String message, String amazonSku) {
		showUpgradeToFullVersionDialog(message, amazonSku, false, false, null, null);
	}

	private void showUpgradeToFullVersionDialog(final String message, final String amazonSku, final boolean showUnlockButton, final boolean showUnlockVerifyingDialog, final UnlockCallback unlockListener, final String keyFallbackAppName) {
	}


	@Override
	protected boolean handleUnlockError(KeyModuleResult keyModuleResult) {
		// A pending batch failure takes priority, so the user sees why the batch unlock failed
		// rather than the key-fallback error.
		if (batchUnlockFailReason != null) {
			handleBatchError(batchUnlockFailReason);
			// Cleared so that the next unlock error, if no batch attempt preceded it, goes to the
			// superclass handling.
			batchUnlockFailReason = null;
			return true;
		} else {
			return super.handleUnlockError(keyModuleResult);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Only the cookie dialog id is built here; every other id goes to the superclass.
		if (id == COOKIES_DIALOG_ID) {
			return createCookiesInfoDialog(this);
		} else {
			return super.onCreateDialog(id, args);
		}
	}

	public boolean showCookiesInfoDialogIfNecessary() {
		// The isFinishing check keeps a dialog from being shown on an activity that is closing;
		// the return value tells the caller whether the dialog was shown.
		if (isCookiesRequired(this) && !isCookiesAccepted(this) && !isFinishing()) {
			showDialog(COOKIES_DIALOG_ID);
			return true;
		}
		return false;
	}

	public static AlertDialog createCookiesInfoDialog(final Activity activity) {
		return createCookiesInfoDialog(activity, R.string.info_popup_message, android.R.string.ok);
	}

	public static AlertDialog createCookiesInfoDialog(final Activity activity, int messageId,
													  int positiveButtonId) {
		//cookie consent dialog: accepting stores the consent, cancelling finishes the activity
		final AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setMessage(messageId)
				.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setCookiesAccepted(activity, true);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.finish();
					}
				}).create();
		// With outside touches disabled, only an explicit cancel such as the back key reaches the
		// cancel listener, which finishes the activity.
		alertDialog.setCanceledOnTouchOutside(false);
		// The message TextView can be looked up only once the dialog is shown, so link clicking is
		// enabled here.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((TextView) alertDialog.findViewById(android.R.id.message))
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
		});
		return alertDialog;
	}

	private static SharedPreferences getCookiesPreferences(Context context) {
		return context.getSharedPreferences(COOKIES_PREFERENCES_NAME, MODE_PRIVATE);
	}

	public static boolean isCookiesAccepted(Context context) {
		return getCookiesPreferences(context).getBoolean(COOKIES_ACCEPTED_KEY, false);
	}

	public static void setCookiesAccepted(Context context, boolean accepted) {
		SharedPreferences preferences = getCookiesPreferences(context);
		preferences.edit().putBoolean(COOKIES_ACCEPTED_KEY, accepted).apply();
	}

	/**
	 * Examples: "FR" becomes "fr", which is in the list, so this returns true; "US" returns false;
	 * a null country returns true.
	 */
	public static boolean isCookiesRequired(Context context) {
		String userCountry = LocaleHelper.getUserCountryFromTelephony(context);
		//unknown country counts as requiring consent
		return userCountry == null ? true : Arrays.asList(EU_COUNTRIES)
				.contains(userCountry.toLowerCase(Locale.US));
	}
}
