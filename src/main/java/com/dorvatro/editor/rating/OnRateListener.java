/*
 * Callback receiving a rating value and a flag for opening Google Play.
 */
package com.dorvatro.editor.rating;

public interface OnRateListener {
	public void onRate(int rateValue, boolean gotoGooglePlay);
}
