/*
 * Bridges ConfigDataManager download callbacks to an optional ContentDataListener, then sets the
 * next download alarm through ContentHelper once a download has either persisted or failed.
 */
package com.dorvatro.editor.content;

import android.util.Log;

import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.common.ConfigDataManager.ConfigDataListener;
import com.dorvatro.editor.content.ContentHelper.ContentDataListener;

import java.util.List;

final class ContentDownloadListener implements ConfigDataListener {
	private final ContentDataListener listener;
	private final ContentHelper helper;
	private ContentDownloadingService service;

	ContentDownloadListener(ContentDownloadingService service, ContentDataListener listener, ContentHelper helper) {
		this.service = service;
		this.listener = listener;
		this.helper = helper;
	}

	@Override
	public final List onConfigEntriesObtained(ConfigDataManager configDataManager, List prefixedEntries) {
		Log.i("test", "ContentDownloadingService onConfigEntriesObtained");
		// With no listener the entries are returned unfiltered, so ConfigDataManager gets back the
		// same list it passed in.
		if (listener != null) {
			return listener.filterEntries(prefixedEntries);
		} else {
			return prefixedEntries;
		}
	}

	@Override
	public final void onConfigEntriesPersisted(ConfigDataManager configDataManager, List prefixedEntries) {
		Log.i("test", "ContentDownloadingService onConfigEntriesPersisted");
		if (listener != null) {
			listener.onContentPersisted(service.getApplicationContext(), prefixedEntries);
		}
		// The next alarm is set even when there is no listener; success also records the download
		// time and waits the full success gap.
		helper.scheduleNextDownload(service, true);
	}

	@Override
	public final void onConfigDownloadingFailed(ConfigDataManager configDataManager) {
		Log.i("test", "ContentDownloadingService onConfigDownloadingFailed");
		if (listener != null) {
			listener.onContentDownloadFailed();
		}
		// Failure reschedules with the shorter failure gap, so a failed download is retried sooner
		// than a successful one repeats.
		helper.scheduleNextDownload(service, false);
	}
}
