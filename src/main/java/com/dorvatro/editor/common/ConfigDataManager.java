package com.dorvatro.editor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads a configuration of entries from the first reachable of its addresses, downloads the
 * files its entries point to and keeps everything in a SharedPreferences file.
 * <p>
 * The configuration is plain UTF-8 text: one "key=value" line per field, entries separated by
 * empty lines, lines starting with '#' ignored. Persisted entries are stored as "index.key" strings.
 */
public class ConfigDataManager {
	private static final String TAG = "ConfigDataManager";
	private static final String ENTRIES_COUNT_KEY = "entries_count";

	private final Context context;
	private final String[] configUrls;
	private final String preferencesName;
	private final List<AdditionalDataDownloadConfiguration> additionalDownloadConfigurations = new ArrayList<AdditionalDataDownloadConfiguration>();
	/**
	 * Volatile so isDownloadInProgress sees the latest write from any thread.
	 */
	private volatile boolean downloadInProgress;
	/**
	 * The notification about new entries is posted by the listeners; the manager only keeps the flag.
	 */
	private boolean disableNotification;

	public ConfigDataManager(Context context, String[] configUrls, String preferencesName) {
		this.context = context.getApplicationContext();
		this.configUrls = configUrls;
		this.preferencesName = preferencesName;
	}

	public List<AdditionalDataDownloadConfiguration> getAdditionalDownloadConfigurations() {
		return additionalDownloadConfigurations;
	}

	public boolean isDownloadInProgress() {
		return downloadInProgress;
	}

	public void setDisableNotification(boolean disableNotification) {
		this.disableNotification = disableNotification;
	}

	/**
	 * Downloads, filters and persists the entries in the background. The listener, which may be
	 * null, is told the result on the UI thread.
	 */
	public void downloadConfigurationAsync(ConfigDataListener listener) {
		// Set before the task starts, so the flag is already true when this returns; only
		// onPostExecute clears it.
		downloadInProgress = true;
		// Runs on the parallel executor, so it does not wait behind other AsyncTasks.
		AsyncTaskHelper.executeAsyncTaskParallel(new DownloadTask(listener));
	}

	/**
	 * @return The persisted entries, in the configuration's order; empty before any download.
	 */
	public List<Map<String, String>> fromSharedPreferences() {
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		// No persisted count gives 0 and so an empty list.
		int count = preferences.getInt(ENTRIES_COUNT_KEY, 0);
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		// The maps exist first because getAll returns the fields in no order and each one is put
		// by its index.
		for (int i = 0; i < count; i++) {
			entries.add(new LinkedHashMap<String, String>());
		}
		for (Map.Entry<String, ?> field : preferences.getAll().entrySet()) {
			String key = field.getKey();
			int dot = key.indexOf('.');
			// Only the first dot splits, so "0.a.b" is field "a.b" of entry 0; the count itself is
			// skipped because its key has no dot.
			if (dot > 0 && field.getValue() instanceof String) {
				try {
					int index = Integer.parseInt(key.substring(0, dot));
					// Fields with an index of count or more are skipped.
					if (index < count) {
						entries.get(index).put(key.substring(dot + 1), (String) field.getValue());
					}
				} catch (NumberFormatException e) {
					// A key whose prefix is not a number is logged and skipped.
					Log.e(TAG, "Invalid persisted key: " + key);
				}
			}
		}
		return entries;
	}

	/**
	 * @return The entries of the first address that answers, or null if none does.
	 */
	private List<Map<String, String>> downloadEntries() {
		// Addresses are tried in order; the first one that answers 200 wins, even if it yields no
		// entries.
		for (String url : configUrls) {
			try {
				return parseEntries(NetHelper.connectForAnswer(url));
			} catch (IOException e) {
				Log.e(TAG, "Config download failed: " + url, e);
			}
		}
		return null;
	}

	private static List<Map<String, String>> parseEntries(String text) {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		Map<String, String> entry = new LinkedHashMap<String, String>();
		// Splits on both "\n" and "\r\n" line ends.
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			int separator = line.indexOf('=');
			if (line.length() == 0) {
				// Several empty lines in a row still close only one entry.
				if (!entry.isEmpty()) {
					entries.add(entry);
					entry = new LinkedHashMap<String, String>();
				}
			} else if (!line.startsWith("#") && separator > 0) {
				// A key repeated within one entry keeps its last value.
				entry.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		}
		// The last entry needs no trailing empty line.
		if (!entry.isEmpty()) {
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * Downloads every additional file of the entries and records its path in the entry. An entry
	 * whose download fails is dropped unless its configuration's onDownloadingError keeps it.
	 */
	private void downloadAdditionalData(List<Map<String, String>> entries) {
		for (Iterator<Map<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
			Map<String, String> entry = iterator.next();
			for (AdditionalDataDownloadConfiguration configuration : additionalDownloadConfigurations) {
				String url = entry.get(configuration.label);
				// An entry without this configuration's label keeps its place and skips only this
				// download.
				if (url == null) {
					continue;
				}
				File file = configuration.getDownloadDestinationFile(url);
				if (file != null && downloadFile(url, file, configuration.overwrite)) {
					entry.put(configuration.getDownloadFilePersistanceLabel(), file.getAbsolutePath());
				} else if (!configuration.onDownloadingError(new HashMap<String, Object>(entry))) {
					// Removing through the iterator is the only way to drop an entry during this
					// loop; break skips the remaining configurations of that entry.
					iterator.remove();
					break;
				}
			}
		}
	}

	private static boolean downloadFile(String url, File file, boolean overwrite) {
		// An existing file counts as downloaded, so an address already fetched, in this run or an
		// earlier one, is not fetched again.
		if (file.exists() && !overwrite) {
			return true;
		}
		file.getParentFile().mkdirs();
		// The body goes to ".part" and is renamed only when complete, so the final name never
		// holds a partial download that the check above would accept.
		File partFile = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(NetHelper.TIMEOUT_MILLIS);
			connection.setReadTimeout(NetHelper.TIMEOUT_MILLIS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return partFile.renameTo(file);
		} catch (IOException e) {
			Log.e(TAG, "File download failed: " + url, e);
			// Removes the partial body on failure.
			partFile.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void persistEntries(List<Map<String, String>> entries) {
		// clear() first, so entries and fields of the previous configuration do not survive; all
		// changes land in one commit.
		SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().clear();
		editor.putInt(ENTRIES_COUNT_KEY, entries.size());
		for (int i = 0; i < entries.size(); i++) {
			for (Map.Entry<String, String> field : entries.get(i).entrySet()) {
				editor.putString(i + "." + field.getKey(), field.getValue());
			}
		}
		// commit writes synchronously on the background thread, so the entries are stored before
		// onPostExecute runs.
		editor.commit();
	}

	private class DownloadTask extends AsyncTask<Object, Void, List<Map<String, String>>> {
		private final ConfigDataListener listener;

		DownloadTask(ConfigDataListener listener) {
			this.listener = listener;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<Map<String, String>> doInBackground(Object... params) {
			List<Map<String, String>> entries = downloadEntries();
			if (entries != null) {
				if (listener != null) {
					// Copied into an ArrayList so the removals in downloadAdditionalData work
					// whatever list the listener returns.
					entries = new ArrayList<Map<String, String>>(listener.onConfigEntriesObtained(ConfigDataManager.this, entries));
				}
				// The listener filters first, so no files are downloaded for entries it drops.
				downloadAdditionalData(entries);
				persistEntries(entries);
			}
			// null means no address answered; the persisted entries are then left as they were.
			return entries;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> entries) {
			// Runs on the UI thread, as do the listener calls below.
			downloadInProgress = false;
			if (listener != null) {
				if (entries != null) {
					listener.onConfigEntriesPersisted(ConfigDataManager.this, entries);
				} else {
					listener.onConfigDownloadingFailed(ConfigDataManager.this);
				}
			}
		}
	}

	public interface ConfigDataListener {
		/**
		 * Called in the background with the downloaded entries.
		 * 
		 * @return The entries to keep.
		 */
		public List onConfigEntriesObtained(ConfigDataManager configDataManager, List prefixedEntries);

		public void onConfigEntriesPersisted(ConfigDataManager configDataManager, List prefixedEntries);

		public void onConfigDownloadingFailed(ConfigDataManager configDataManager);
	}

	/**
	 * Downloads the file named by each entry's field "label" into a folder and records its path in
	 * the entry under the persistance label.
	 */
	public static abstract class AdditionalDataDownloadConfiguration {
		final String label;
		final File directory;
		final boolean overwrite;

		/**
		 * @param overwrite
		 *            True to download a file again when it already exists.
		 */
		public AdditionalDataDownloadConfiguration(String label, File directory, boolean overwrite) {
			this.label = label;
			this.directory = directory;
			this.overwrite = overwrite;
		}

		public abstract String getDownloadFilePersistanceLabel();

		/**
		 * @return The file named by the address's MD5 in the folder, or null without MD5.
		 */
		public File getDownloadDestinationFile(String url) {
			// Named by the address's MD5, e.g. 32 hex digits and no extension, so the same address
			// always maps to the same file.
			String name = HashHelper.calculateMD5(url);
			return name != null ? new File(directory, name) : null;
		}

		/**
		 * @param additionalData
		 *            The entry whose file failed.
		 * @return True to keep the entry without the file.
		 */
		public boolean onDownloadingError(Map<String, Object> additionalData) {
			// By default an entry whose file fails is dropped.
			return false;
		}
	}
}
