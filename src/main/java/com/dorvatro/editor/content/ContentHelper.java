/*
 * Serializable scheduler that travels inside service intents. It builds the
 * ContentDownloadingService intent carrying itself, keeps the last successful download time in
 * shared preferences named by its id, and sets a wake-up alarm for the next run. The service calls
 * isDownloadDue before downloading and ContentDownloadListener calls scheduleNextDownload
 * afterwards, so the saved time and the alarm together decide when the next download happens. Its
 * factory and data listener are serialized with it, so both must be serializable too.
 */
package com.dorvatro.editor.content;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.dorvatro.editor.common.ConfigDataManager;

import java.io.Serializable;
import java.util.List;

public class ContentHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String CONTENT_HELPER_BUNDLE_ID = "contentHelper";
	public static final String DISABLE_NOTIFICATION = "disableNotification";
	/**
	 * Gaps are in milliseconds: one day after a success, one hour after a failure.
	 */
	private long timeGapAfterSuccessfulDownloading = DateUtils.DAY_IN_MILLIS;
	private long timeGapAfterFailedDownloading = DateUtils.HOUR_IN_MILLIS;

	private int contentDownloadingServiceRequestCode = 123421;

	private IContentDataManagerFactory contentManagerFactory;

	/**
	 * The id names the preferences file, so helpers with different ids keep separate download
	 * times.
	 */
	private int id = 0;

	private ContentDataListener contentDataListener;

	public final void setDataListener(ContentDataListener contentDataListener) {
		this.contentDataListener = contentDataListener;
	}

	public final ContentDataListener getDataListener() {
		return contentDataListener;
	}

	public ContentHelper(int id, IContentDataManagerFactory contentManagerFactory) {
		this.id = id;
		this.contentManagerFactory = contentManagerFactory;
	}

	public final ConfigDataManager createConfigManager(Application application) {
		return contentManagerFactory.createConfigManager(application);
	}

	private Intent createServiceIntent(Context context, boolean disableNotification) {
		Intent intent = new Intent(context, ContentDownloadingService.class);
		// The helper stores itself as a Serializable extra under CONTENT_HELPER_BUNDLE_ID, which
		// is the key the service reads back.
		intent.putExtra(CONTENT_HELPER_BUNDLE_ID, this);
		intent.putExtra(DISABLE_NOTIFICATION, disableNotification);
		return intent;

	}

	public final void startDownloadService(Context context) {
		context.startService(createServiceIntent(context, false));
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("contentPreferences_" + id, Context.MODE_PRIVATE);
	}

	public final boolean isDownloadDue(Context context) {
		long currentTime = System.currentTimeMillis();
		// With no saved time the default 0 makes the elapsed time larger than a day for any
		// current clock, so the first check is due. Example: a success at 10:00 checked at 09:00
		// the next day gives 23 h, not due; at 10:00 it is due.
		long lastDownloadTime = getPreferences(context).getLong("lastDownloadTime", 0);
		return currentTime - lastDownloadTime >= timeGapAfterSuccessfulDownloading;
	}

	public final void scheduleNextDownload(Context context, boolean success) {
		long currentTime = System.currentTimeMillis();
		// Example: at time T a success gives T + 86,400,000 ms and a failure gives T + 3,600,000
		// ms.
		long nextTime = currentTime + (success ? timeGapAfterSuccessfulDownloading : timeGapAfterFailedDownloading);
		if (success) {
			// A failure leaves the last success time untouched, so isDownloadDue keeps measuring
			// from the last success.
			getPreferences(context).edit().putLong("lastDownloadTime", currentTime).commit();
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = createServiceIntent(context, false);
		// The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each call,
		// so each new alarm replaces the pending one instead of adding another.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getService(context, contentDownloadingServiceRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

	}

	/**
	 * Callbacks a client app implements; an instance is serialized along with the helper.
	 */
	public interface ContentDataListener extends Serializable {
		public void onContentPersisted(Context context, List<?> entries);

		public List<?> filterEntries(List<?> entries);

		public void onContentDownloadFailed();
	}

}
