/*
 * Adds key-based unlocking on top of MailActivity. A dialog collects a key, unlockWithKeyAsync
 * checks its format and runs a KeyModuleUnlockTask through a ProgressTaskManager, and results
 * reach the hooks here through KeyTaskListener. The running task survives configuration changes as
 * the non-configuration instance, is re-attached in onCreate, and has its progress updated in
 * onStart. Subclasses override the unlock and message hooks; the message defaults only show
 * toasts.
 */
package com.dorvatro.editor.key;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.dorvatro.editor.mail.MailActivity;

import java.util.List;
import java.util.regex.Pattern;

public abstract class KeyActivity extends MailActivity {

	public static final String MALFORMED_KEY_ERROR = "Malformed key. Make sure it's typed correctly.";

	/**
	 * Last started key task; it is returned from onRetainCustomNonConfigurationInstance so a
	 * recreated activity can pick it up.
	 */
	KeyModuleTask keyTask;
	private ProgressTaskManager taskManager;
	/**
	 * Set each time showKeyUnlockDialogFull runs; onMalformedKeyError shows whatever value was
	 * stored last.
	 */
	private String malformedKeyText;

	protected void unlockAllItems() {
	}

	protected void unlockSomeItems(List<Integer> itemIds) {
	}

	protected void onUnlockAllItems() {
		showToast("All items are now unlocked!");
	}

	protected void onUnlockSomeItems() {
		showToast("Some items have been unlocked!");
	}

	protected boolean handleUnlockError(KeyModuleTask.KeyModuleResult result) {
		return false;
	}

	protected void onServerError() {
		showToast("Server didn't respond. Try again later or contact us if problem persists.");
	}

	protected void onConnectionError() {
		showToast("Could not connect with server. Check your Internet connection.");
	}

	protected void onDeviceError() {
		showToast("Your device is not supported. We are sorry.");
	}

	protected void onHashError() {
		showToast("We are unable to verify your key. Please contact us.");
	}

	protected void onKeyError() {
		showToast("Your key is incorrect or inactive.");
	}

	protected void onMalformedKeyError() {
		showToast(malformedKeyText);
	}

	private void showToast(String message) {
		// Posting to the UI thread lets the message hooks be called from any thread.
		runOnUiThread(new ToastRunnable(this, message));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskManager = new ProgressTaskManager(this, new KeyTaskListener(this));
		// Only a retained KeyModuleTask is re-attached to the new task manager.
		if (getLastCustomNonConfigurationInstance() != null && getLastCustomNonConfigurationInstance() instanceof KeyModuleTask) {
			keyTask = (KeyModuleTask) getLastCustomNonConfigurationInstance();
			taskManager.setTask(keyTask);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (taskManager != null) {
			if (taskManager.hasTask()) {
				// The progress dialog is dismissed before state is saved, and only while the
				// manager holds a task.
				taskManager.dismissProgress();
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The task manager is cancelled before the task object is handed to the next activity
		// instance.
		taskManager.cancel();
		return keyTask;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (taskManager.hasTask()) {
			taskManager.onTaskProgress(null, null);
		}
	}

	public void showKeyUnlockDialog(String productName) {
		// The overloads fill in English defaults and a null listener and example code, and all end
		// in showKeyUnlockDialogFull.
		showKeyUnlockDialog(productName, "Unlock", "Type your key:", "Ok", "Cancel", MALFORMED_KEY_ERROR);
	}

	public void showKeyUnlockDialog(String productName, String title, String message, String okLabel, String cancelLabel, String malformedKeyError) {
		showKeyUnlockDialogWithListener(productName, title, message, okLabel, cancelLabel, malformedKeyError, null);
	}

	public void showKeyUnlockDialogWithListener(String productName, String title, String message, String okLabel, String cancelLabel, String malformedKeyError,
			TextWatcher codeTextWatcher) {
		showKeyUnlockDialogFull(productName, title, message, okLabel, cancelLabel, malformedKeyError, null, codeTextWatcher);
	}

	public void showKeyUnlockDialogFull(String productName, String title, String message, String okLabel, String cancelLabel, String malformedKeyError,
			String exampleCode, TextWatcher codeTextWatcher) {
		malformedKeyText = malformedKeyError;
		final EditText codeEditText = new EditText(this);
		// Button listeners set through the builder close the dialog on click, so the real listener
		// is attached after show(), once getButton no longer returns null; KeyUnlockClickListener
		// receives the dialog itself.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(codeEditText).setPositiveButton(okLabel, new NoOpClickListener(this))
				.setNegativeButton(cancelLabel, null).create();
		dialog.show();
		Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new KeyUnlockClickListener(this, codeEditText, productName, exampleCode, null, dialog));
	}

	public boolean unlockWithKeyAsync(String productName, String unlockCode, String exampleCode, String dialogMessage) {
		// A malformed key reports the error and returns false without contacting the server;
		// otherwise the trimmed key starts a new task and the method returns true.
		if (isUnlockKeyMalformed(unlockCode)) {
			onMalformedKeyError();
			return false;
		} else {
			keyTask = new KeyModuleUnlockTask(this, this, productName, unlockCode.trim(), dialogMessage);
			taskManager.runTask(keyTask);
			return true;
		}
	}

	public boolean isUnlockKeyMalformed(String keyCode) {
		// unlock key code allows only numbers and letters
		Pattern p = Pattern.compile("[^a-zA-Z0-9]");
		// Example: " ab12 " passes after trimming, "ab-12" fails on the dash, and null or "" fail
		// at once.
		return keyCode == null || keyCode.length() == 0 || p.matcher(keyCode.trim()).find();
	}

}
