/*
 * Runs on the IntentService worker thread. It reads the serialized ContentHelper from the intent,
 * builds a ConfigDataManager through it, and starts an async download with a
 * ContentDownloadListener when one is due and none is running. When no download is due and none is
 * running, it only resets the alarm with the failure gap, so the next check comes an hour later.
 * If a download is already running it does nothing.
 */
package com.dorvatro.editor.content;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.content.ContentHelper.ContentDataListener;

import java.io.InvalidClassException;

public class ContentDownloadingService extends IntentService {

	public ContentDownloadingService() {
		super(ContentDownloadingService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ContentHelper contentHelper = getContentHelperFromIntent(intent);
		if (contentHelper == null) {
			Log.e(ContentDownloadingService.class.getSimpleName(), "No ContentHelper in intent's extras, aborting");
		} else {
			ConfigDataManager contentDataManager = contentHelper.createConfigManager(getApplication());
			// Notifications stay enabled unless the intent asks to disable them; intents built by
			// ContentHelper always pass false.
			boolean disableNotification = intent != null ? intent.getBooleanExtra(ContentHelper.DISABLE_NOTIFICATION,
					false) : false;
			contentDataManager.setDisableNotification(disableNotification);
			// The due check reads the last success time from preferences; the in-progress check
			// keeps a second download from starting on the manager while one runs.
			if (contentHelper.isDownloadDue(this) && !contentDataManager.isDownloadInProgress()) {
				ContentDataListener dataListener = contentHelper.getDataListener();
				contentDataManager.downloadConfigurationAsync(new ContentDownloadListener(this, dataListener,
						contentHelper));
			} else if (!contentDataManager.isDownloadInProgress()) {
				// Not due yet: the alarm is set again, since a reboot clears it.
				contentHelper.scheduleNextDownload(this, false);
			}
		}
	}

	/**
	 * Returns null when the intent or its extras are missing, or when the stored helper can't be
	 * deserialized because its class changed or can't be found; any other runtime error is
	 * rethrown.
	 */
	private static ContentHelper getContentHelperFromIntent(Intent intent) {
		ContentHelper result = null;
		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			try {
				result = (ContentHelper) extras.getSerializable(ContentHelper.CONTENT_HELPER_BUNDLE_ID);
			} catch (RuntimeException e) {
				if (e.getCause() instanceof InvalidClassException || e.getCause() instanceof ClassNotFoundException) {
					Log.e(ContentDownloadingService.class.getSimpleName(), "getContentHelperFromExtras exception", e);
				} else {
					throw e;
				}
			}
		}
		return result;
	}

}
