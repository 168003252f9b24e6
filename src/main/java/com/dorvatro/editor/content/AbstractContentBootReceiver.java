/*
 * Starts the content download service whenever this receiver gets any broadcast, without checking
 * the intent's action; subclasses supply the ContentHelper.
 */
package com.dorvatro.editor.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractContentBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		getContentHelper().startDownloadService(context);
	}
	
	public abstract ContentHelper getContentHelper();

}
