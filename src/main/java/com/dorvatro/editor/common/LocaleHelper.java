package com.dorvatro.editor.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocaleHelper {

	public static String getCurrentLanguage() {
		// A lowercase language code such as "en".
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The country of the SIM card, else of the network; null when unknown.
	 */
	public static String getUserCountryFromTelephony(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service the country is unknown.
		if (telephonyManager == null) {
			return null;
		}
		String country = telephonyManager.getSimCountryIso();
		// A CDMA network country is unreliable, so only the SIM counts there.
		if ((country == null || country.length() == 0) && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			// The network's country is read only when the SIM gives none.
			country = telephonyManager.getNetworkCountryIso();
		}
		// Empty and null both become null, so callers check one case.
		return country == null || country.length() == 0 ? null : country;
	}
}
