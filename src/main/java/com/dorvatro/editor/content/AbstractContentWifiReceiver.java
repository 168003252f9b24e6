/*
 * Starts the content download service when a received broadcast carries Wi-Fi network info in a
 * connected state; subclasses supply the ContentHelper that builds the service intent.
 */
package com.dorvatro.editor.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public abstract class AbstractContentWifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// Intents without the network info extra, or with a network that is not connected, are
		// ignored.
		if (networkInfo != null && networkInfo.isConnected()) {
			getContentHelper().startDownloadService(context);
		}

	}
	
	public abstract ContentHelper getContentHelper();

}
