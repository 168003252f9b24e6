/*
 * Verifies an unlock key off the UI thread. It derives a device id from build properties, hashes
 * the key with that id, sends the product, key, id and hash to a key server, and turns the reply
 * into a TaskResult with a KeyModuleResult code. Subclasses apply the unlock in onAllItemsUnlocked
 * or onItemsUnlocked, which run on the background thread. The result is held in a field, so a
 * listener attached later through setListener can still receive it, and onPostExecute delivers it
 * and then clears it.
 */
package com.dorvatro.editor.key;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dorvatro.editor.common.HashHelper;
import com.dorvatro.editor.common.NetHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class KeyModuleTask extends AsyncTask<Void, Object, Void> implements ManagedTask {

	private String keyValue, productName;
	private Context context;

	private TaskListener listener;
	private TaskResult result;

	/**
	 * Default progress text, kept when the constructor receives null.
	 */
	private String progressMessage = "Verifying the key...";

	public KeyModuleTask(Context context, String productName, String key, String progressMessage) {
		super();
		this.context = context;
		this.productName = productName;
		this.keyValue = key;
		this.progressMessage = progressMessage == null ? this.progressMessage : progressMessage;
	}

	@Override
	public final void execute2() {
		execute(new Void[]{null});
	}

	@Override
	public final void setListener(TaskListener listener) {
		this.listener = listener;
		// Attaching a listener reports progress 0 at once and delivers an already valid result
		// immediately; passing null only detaches.
		if (listener != null) {
			listener.onTaskProgress(progressMessage, 0);
			if (result != null && result.isValid()) {
				listener.onTaskFinished(result);
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// compute device id
		String deviceId = buildDeviceId();

		// compute hash
		String hash = HashHelper.calculateMD5("SALT_PLACEHOLDER_1" + keyValue + "SALT_PLACEHOLDER_2" + deviceId + "SALT_PLACEHOLDER_3");

		// A null hash counts as an unsupported device and skips the server call.
		if (hash == null) {
			result = new TaskResult(true, false, "Your device is not supported. We are sorry.");
			result.setResult(KeyModuleResult.DEVICE_ERROR);
		}

		// ask server
		String serverResponse = null;
		// Each later stage runs only while result is still null, so the first error that is set
		// wins.
		if (result == null) {
			serverResponse = fetchServerAnswer(deviceId, hash);
		}

		// analyse response
		if (result == null) {
			applyServerAnswer(serverResponse);
		}

		return null;
	}

	private String buildDeviceId() {
		// A prefix plus one digit per build string, each the string's length modulo 10. Example: a
		// 5-letter BRAND adds "5" and a 12-letter MODEL adds "2".
		String deviceId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
		try {
			// SERIAL is read by reflection, and any exception, including a missing field, falls
			// through to the Wi-Fi path.
			String serial = String.valueOf(Build.class.getField("SERIAL").get(null));
			// The two string hashCodes are widened into the UUID's high and low longs, and the
			// hyphens are removed, leaving 32 hex digits.
			return new UUID(deviceId.hashCode(), serial.hashCode()).toString().replace("-", "");
		} catch (Exception e) {
			// SERIAL field not available, fall back to the Wi-Fi MAC address
			String serial = null;
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {
				boolean gotPermission = checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE);

				if (gotPermission) {
					String wifiMAC = wifiMan.getConnectionInfo().getMacAddress();
					if (wifiMAC != null && wifiMAC.length() > 0) {
						serial = wifiMAC;
					} else {
						// Every path without a usable MAC uses the same fixed string, so such
						// devices differ only by their build-derived part.
						serial = "0123456789";
					}
				} else {
					serial = "0123456789";
				}
			} else {
				serial = "0123456789";
			}
			return new UUID(deviceId.hashCode(), serial.hashCode()).toString().replace("-", "");
		}
	}

	private boolean checkPermission(String permission) {
		// Checks the grant through PackageManager for this package and logs when it is missing.
		boolean gotPermission = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		if (!gotPermission) {
			Log.e("KeyModuleTask", "Permission " + permission + " is required");
		}
		return gotPermission;
	}

	private String fetchServerAnswer(String deviceId, String hash) {
		// This local result shadows the field; this.result is set only on IOException, which makes
		// doInBackground skip parsing.
		String result = null;
		// Product name, key, device id and hash are the four query parameters.
		String urlString = String.format("http://keyserver.example/KluczeMobile/index.php?n=%s&k=%s&i=%s&h=%s", productName, keyValue, deviceId, hash);
		try {
			result = NetHelper.connectForAnswer(urlString);
		} catch (IOException e) {
			this.result = new TaskResult(true, false, "Could not connect with server. Check your Internet connection.");
			this.result.setResult(KeyModuleResult.CONNECTION_ERROR);
		}
		return result;
	}

	private void applyServerAnswer(String serverResponse) {
		// The reply is trimmed and lower-cased, so "OK|ALL" and "ok|all" are handled alike.
		String response = serverResponse.trim().toLowerCase();
		if (response.equals("error")) {
			this.result = new TaskResult(true, false, "We are unable to verify your key. Please contact us.");
			this.result.setResult(KeyModuleResult.HASH_ERROR);
		} else if (response.equals("nokey")) {
			this.result = new TaskResult(true, false, "Your key is incorrect or inactive.");
			this.result.setResult(KeyModuleResult.KEY_ERROR);
		} else {
			// Any other reply must split on '|' into exactly two parts with "ok" first. Example:
			// "ok|3, 7,x" yields items [3, 7] with "x" logged and skipped; "ok|all" unlocks
			// everything; "ok" or "ok|1|2" is a server error.
			String[] responseArray = response.split("\\|");
			if (responseArray.length != 2 || !responseArray[0].equals("ok")) {
				this.result = new TaskResult(true, false, "Server didn't respond. Try again later or contact us if problem persists.");
				this.result.setResult(KeyModuleResult.SERVER_ERROR);
			} else {
				if (!responseArray[1].equals("all")) {
					List<Integer> array = new ArrayList<Integer>();
					for (String letterstr : responseArray[1].split(",")) {
						try {
							array.add(Integer.valueOf(letterstr.trim()));
						} catch (NumberFormatException e) {
							Log.d("KeyModule", "Invalid itemId: " + letterstr);
						}
					}

					// The subclass hook runs on the background thread before the success result is
					// set, and it gets an empty list when no id parses.
					onItemsUnlocked(array);
					this.result = new TaskResult(true, true, null);
					this.result.setResult(KeyModuleResult.SOME_ITEMS_UNLOCKED);
				} else {
					onAllItemsUnlocked();
					this.result = new TaskResult(true, true, null);
					this.result.setResult(KeyModuleResult.ALL_ITEMS_UNLOCKED);
				}
			}
		}
	}

	protected abstract void onAllItemsUnlocked();

	protected abstract void onItemsUnlocked(List<Integer> array);

	@Override
	protected void onPostExecute(Void result) {
		if (listener != null) {
			listener.onTaskFinished(this.result);
			this.result = null;
			listener = null;
		}
	}

	/**
	 * The first five values come from the failing stages of doInBackground; the two unlock values
	 * mark success.
	 */
	public enum KeyModuleResult {
		SERVER_ERROR, CONNECTION_ERROR, DEVICE_ERROR, HASH_ERROR, KEY_ERROR, SOME_ITEMS_UNLOCKED, ALL_ITEMS_UNLOCKED
	}

}
