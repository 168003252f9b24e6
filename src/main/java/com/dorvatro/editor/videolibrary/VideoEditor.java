/*
 * Lets the user pick a video from a gallery app or record one with the camera, then turns the
 * result into a file path. That path goes to a loader runnable, either at once or through the
 * fullscreen-ad callback. onActivityResult tells the three request codes apart. The frame-chooser
 * return clears awaitingVideoResult, which openFrameChooser sets and onStop reads, and it may show
 * an upgrade prompt. The activity also builds the row of option buttons and keeps the mute button
 * matched to the sound state. Billing and unlock callbacks from the base activity land here, and
 * several of them only show a toast.
 */
package com.dorvatro.editor.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatro.editor.ads.AdManager;
import com.dorvatro.editor.ads.AdsWindowActivity;
import com.dorvatro.editor.common.AsyncTaskHelper;
import com.dorvatro.editor.moreapps.MoreAppsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class VideoEditor extends LikeActivity {

	/**
	 * These request codes let onActivityResult tell gallery, camera and frame-chooser results
	 * apart, and onCreateDialog matches on the dialog ids.
	 */
	private static final int GALLERY_REQUEST_CODE = 1234;
	private static final int CAMERA_REQUEST_CODE = 1235;
	private static final int MOVIE_CHOOSING_CHECK_REQUEST_CODE = 1236;
	static final int DIALOG_VIDEO_SOURCE = 739323;
	private static final int CAMERA_CONFIRMATION_DIALOG = 739324;
	private static final int DIALOG_UPGRADE = 739325;
	private static final int RATE_RATE = 3;

	/**
	 * True from openFrameChooser until the MOVIE_CHOOSING_CHECK_REQUEST_CODE result arrives; it is
	 * protected, so subclasses can read it too.
	 */
	protected boolean awaitingVideoResult;
	private ViewGroup backgroundView;
	private AdManager adManager;
	private LinearLayout optionsContainer;
	private LayoutInflater layoutInflater;
	private TextView proLabel;
	private View upgradeView;
	private LinearLayout secondaryContainer;
	/**
	 * The option's text view, assigned in refreshOptions; updateMuteButton dereferences it, so
	 * refreshOptions must have run first.
	 */
	private View muteButton;

	@SuppressWarnings("deprecation")
	@Override
	protected final void applyBackground() {
		// backgroundView must already be assigned here, which onCreate does before calling
		// super.onCreate.
		VideoLibraryApp app = (VideoLibraryApp) getApplication();
		app.setBackgroundImage(backgroundView, R.drawable.main_background);
	}

	@Override
	protected String getBillingEncodedPublicKey() {
		return ((VideoLibraryApp) getApplication()).getBillingPublicKey();
	}

	@Override
	protected boolean isBillingEnabled() {
		return ((VideoLibraryApp) getApplication()).isPurchaseEnabled();
	}

	private String getProductKey() {
		return VideoLibraryApp.getProVersionKey();
	}

	@Override
	protected void onItemBought(String productKey, boolean wasPurchased) {
		onUnlockStateChanged(wasPurchased);
	}

	@Override
	protected void onBillingNotSupported() {
		Toast.makeText(this, R.string.billing_not_supported, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onLaunchPurchaseException(Throwable throwable) {
		Toast.makeText(this, R.string.billing_launch_purchase_error, Toast.LENGTH_LONG).show();
	}

	private String getAmazonSku() {
		return ((VideoLibraryApp) getApplication()).getAmazonSku();
	}

	@Override
	protected String[] getAmazonSkus() {
		String amazonSku = getAmazonSku();
		// With no SKU configured this yields null rather than an empty array.
		return amazonSku != null ? new String[] {amazonSku} : null;
	}

	@Override
	protected void onAmazonItemBought(String sku, boolean wasPurchased) {
		// A null configured SKU makes equalsIgnoreCase return false, so nothing unlocks.
		if(sku.equalsIgnoreCase(getAmazonSku())) {
			onUnlockStateChanged(wasPurchased);
		}
	}

	@Override
	protected void onAmazonItemRevoked(String sku, long purchaseDateInMillis) {
	}

	@Override
	protected String getBatchKey() {
		return ((VideoLibraryApp) getApplication()).getBatchLicenseKey();
	}

	@Override
	protected boolean isBatchEnabled() {
		return ((VideoLibraryApp) getApplication()).isPurchaseEnabled();
	}

	@Override
	protected void onBatchFeatureUnlocked(String unlockKeyId, boolean shouldUpdateStatus) {
		// The id is matched case-insensitively against the fixed unlock key, so only that one id
		// counts; an exception from the handler is logged and swallowed, not rethrown.
		if(((VideoLibraryApp) getApplication()).getBatchUnlockKey().equalsIgnoreCase(unlockKeyId)) {
			try {
				onUnlockStateChanged(shouldUpdateStatus);
				Log.i("batch", "onUnlockBought succeeded");
			} catch(Throwable t) {
				Log.i("batch", "onUnlockBought failed", t);
			}
		}
	}

	@Override
	protected void onBatchFeatureRestoreNeeded() {
		onUnlockStateChanged(true);
	}

	@Override
	protected void onBatchConnectionError() {
		Toast.makeText(this, R.string.key_unlock_connection_error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onBatchKeyError() {
		Toast.makeText(this, R.string.key_unlock_key_error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onBatchServerError() {
		Toast.makeText(this, R.string.key_unlock_server_error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void unlockAllItems() {
		onUnlockStateChanged(false);
	}

	@Override
	protected void unlockSomeItems(List items) {
	}

	@Override
	protected void onUnlockAllItems() {
	}

	@Override
	protected void onUnlockSomeItems() {
	}

	private void refreshUpgradeView() {
		if(upgradeView != null) {
			// Only a change of visibility rebuilds the options, so repeated calls with the same
			// purchase state leave the row alone.
			int oldVisibility = upgradeView.getVisibility();
			int newVisibility = shouldShowUpgrade() ? View.VISIBLE : View.GONE;
			if(oldVisibility != newVisibility) {
				upgradeView.setVisibility(newVisibility);
				if(optionsContainer != null) {
					// Clearing first matters: addOptionView treats an empty container as the first
					// slot and gives that option the left-edge background.
					optionsContainer.removeAllViews();
					refreshOptions();
				}
			}
		}
	}

	private void refreshProLabel() {
		if(proLabel != null) {
			// INVISIBLE rather than GONE keeps the label's space in the layout when there is no
			// full version.
			int value = UsageManager.isFullVersion(this) ? View.VISIBLE : View.INVISIBLE;
			proLabel.setVisibility(value);
		}
	}

	protected final boolean shouldShowUpgrade() {
		// Both must hold: billing enabled with the full version owned gives false. With
		// VideoLibraryApp's own isPurchaseEnabled, which returns false, this is false.
		return isBillingEnabled() && !UsageManager.isFullVersion(this);
	}

	protected void refreshOptions() {
		// The mute option; its text view is the button that updateMuteButton switches.
		View option = addOption(R.drawable.main_mute_selector, R.string.main_mute);
		option.setOnClickListener(new PlayPauseToggleListener(this));
		// Kept so updateMuteButton can later change the icon and text without rebuilding the row.
		muteButton = option.findViewById(R.id.option_text);
		// The argument is the mute state, so with sound enabled it passes false and shows the mute
		// icon and label.
		updateMuteButton(!isSoundEnabled());
	}

	protected final View addOption(int backgroundResId, int textResId) {
		return addOptionView(backgroundResId, getString(textResId));
	}

	private View addOptionView(int backgroundResId, String text) {
		// The container's child count decides position: zero means this option is the left-most
		// one.
		boolean first = optionsContainer.getChildCount() == 0;
		View optionView = layoutInflater.inflate(R.layout.main_option, null);
		optionView.setBackgroundResource(first ? R.drawable.main_option_left : R.drawable.main_option);
		if(!first) {
			// Only the first option keeps its division view; every later one hides it.
			optionView.findViewById(R.id.division).setVisibility(View.GONE);
		}
		TextView textView = (TextView) optionView.findViewById(R.id.option_text);
		textView.setBackgroundResource(backgroundResId);
		textView.setText(text);
		// Width 0 with weight 100 makes options share the row equally; three options each take a
		// third.
		optionsContainer.addView(optionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100));
		return optionView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled request codes delete this file at once, so a copy from an earlier pick is
		// discarded before a new one may be written.
		File tempMovieFile = android.support.v4.content.a.getCopiedMovieFile(this);
		if(requestCode == GALLERY_REQUEST_CODE || requestCode == CAMERA_REQUEST_CODE) {
			tempMovieFile.delete();
			if(resultCode == RESULT_OK && data != null) {
				Uri videoUri = data.getData();
				// A null URI gives a null path and so leads into the copy branch.
				String videoPath = videoUri != null ? android.support.v4.content.a.getPath(this, videoUri) : null;
				Log.i("VideoEditor", "videoUri=" + videoUri + ", videoPath=" + videoPath);
				if(videoPath == null) {
					// No direct file path available, so copy the content to a local file
					try {
						copyUriToFile(videoUri, tempMovieFile);
						videoPath = tempMovieFile.getAbsolutePath();
					} catch(Exception e) {
						// On failure the partial copy is removed and videoPath stays null, so no
						// loader is started.
						tempMovieFile.delete();
						Log.e("VideoEditor", "movie copying has failed", e);
						Toast.makeText(this, R.string.movie_opening_error, Toast.LENGTH_LONG).show();
					}
				}
				if(videoPath != null) {
					Runnable loader = new UrlLoaderRunnable(this, videoPath);
					// A false return means no ad was shown, so the loader runs at once; otherwise
					// it goes to the ad's closed callback.
					if(!adManager.showFullscreenAd(new AdClosedCallback(this, loader))) {
						loader.run();
					}
				}
			}
		} else if(requestCode == MOVIE_CHOOSING_CHECK_REQUEST_CODE) {
			tempMovieFile.delete();
			// Clearing the flag here ends the window in which onStop keeps the music running.
			awaitingVideoResult = false;
			// Prompts only on odd processed counts and only when isProReminderDue returns false; a
			// count of 3 passes (3 % 2 == 1) while 4 does not. The reminder date is saved right
			// after.
			if(shouldShowUpgrade() && UsageManager.getProcessedMoviesCount(this) % 2 == 1 && !UsageManager.isProReminderDue(this)) {
				showUpgradeToFullVersionDialog(getProductKey(), getAmazonSku());
				UsageManager.saveLastProReminderDate(this);
			}
		}
		// The base class still gets every result, including the codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void copyUriToFile(Uri videoUri, File outputFile) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		// Copies in 10 KB chunks (10 * 1024 = 10240 bytes).
		byte[] buffer = new byte[10 * 1024];
		try {
			is = getContentResolver().openInputStream(videoUri);
			os = new FileOutputStream(outputFile);
			int count;
			// Stops when read returns -1 at end of stream; with a non-empty buffer read does not
			// return 0.
			while((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
		} finally {
			// Each close runs in its own try. A failure, even on a stream that was never opened,
			// does not skip the other close or replace an exception thrown by the copy.
			try {
				is.close();
			} catch(Exception e) {
			}
			try {
				os.close();
			} catch(Exception e) {
			}
		}
	}

	final void openFrameChooser(String videoPath) {
		Intent intent = ((VideoLibraryApp) getApplication()).createFrameChooserIntent();
		// CLEAR_TOP finishes any activities above an existing frame chooser in the task instead of
		// stacking another copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("source_video_filepath", videoPath);
		startActivityForResultKeepMusic(intent, MOVIE_CHOOSING_CHECK_REQUEST_CODE, true);
		// The flag is set after the start call; onStop comes only once the chooser covers this
		// screen, so it sees the flag as true.
		awaitingVideoResult = true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			Runnable r = new FullscreenRunnable(this);
			// The same runnable is posted four times, at 0.5, 1.5, 2.5 and 4 seconds after focus
			// returns, so its work is repeated over those first seconds.
			getWindow().getDecorView().postDelayed(r, 500);
			getWindow().getDecorView().postDelayed(r, 1500);
			getWindow().getDecorView().postDelayed(r, 2500);
			getWindow().getDecorView().postDelayed(r, 4000);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		if(id == DIALOG_VIDEO_SOURCE) {
			float scale = 0.66f;
			float heightScale = 0.6f;
			ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.video_source_dialog, null);
			ViewGroup galleryButton = (ViewGroup) dialogView.findViewById(R.id.gallery_source);
			galleryButton.setOnClickListener(new NegativeDialogClickListener(this));
			TextFitTextView galleryText = (TextFitTextView) dialogView.findViewById(R.id.gallery_text);
			// Both button labels are limited to a single line.
			galleryText.setMaxLines(1);
			ViewGroup cameraButton = (ViewGroup) dialogView.findViewById(R.id.camera_button);
			cameraButton.setOnClickListener(new DialogDismissClickListener(this));
			TextFitTextView recordText = (TextFitTextView) dialogView.findViewById(R.id.record_text);
			recordText.setMaxLines(1);
			TextSizeSynchronizer ts = new TextSizeSynchronizer(50);
			ts.register(galleryText);
			ts.register(recordText);
			// Dialog width is 66% of the screen width and height is 60% of that width: a 1080 px
			// screen gives 712 by 427, because both casts truncate.
			int width = (int) (scale * getResources().getDisplayMetrics().widthPixels);
			int height = (int) (heightScale * width);
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
		} else if(id == CAMERA_CONFIRMATION_DIALOG) {
			// The message is the resolution message and the resolution info joined by one space.
			dialog = createHideableDialog(
				CAMERA_CONFIRMATION_DIALOG,
				getString(R.string.resolution_dialog_title),
				getString(R.string.resolution_dialog_message) + " " + getString(R.string.resolution_info),
				new DialogOkListener(this),
				false
			);
		} else if(id == DIALOG_UPGRADE) {
			// An OK button with a null listener only dismisses the dialog.
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.unlock_confirmation_dialog_title)
				.setMessage(R.string.unlock_confirmation)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		} else {
			// Ids not handled above fall through to the base activity.
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	protected void showSourceDialog() {
		showDialog(DIALOG_VIDEO_SOURCE);
	}

	protected final boolean pickVideoFromGallery() {
		boolean result = true;
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooser = Intent.createChooser(intent, getString(R.string.select_video_source));
		if(chooser.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(chooser,	GALLERY_REQUEST_CODE);
		} else {
			// With no handler found, a toast replaces startActivityForResult and the method
			// returns false.
			Toast.makeText(this, R.string.gallery_app_not_found, Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	protected final void chooseVideoSource() {
		// When isDialogShown reports true for the confirmation dialog, that dialog is shown;
		// otherwise recording starts directly.
		if(isDialogShown(CAMERA_CONFIRMATION_DIALOG)) {
			showDialog(CAMERA_CONFIRMATION_DIALOG);
		} else {
			recordVideoWithCamera();
		}
	}

	protected final boolean recordVideoWithCamera() {
		boolean result = true;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// As with the gallery, no matching app means a toast and a false return instead of
		// startActivityForResult.
		if(intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		} else {
			Toast.makeText(this, R.string.camera_app_not_found, Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}

	protected final void updateMuteButton(boolean mute) {
		// mute true shows the unmute icon and label; mute false shows the mute ones.
		int iconResId = mute ? R.drawable.main_unmute_selector : R.drawable.main_mute_selector;
		muteButton.setBackgroundResource(iconResId);
		// The text change is skipped for a view that is not a TextView; refreshOptions stores the
		// option's TextView, so here it passes.
		if(muteButton instanceof TextView) {
			int textResId = mute ? R.string.main_unmute : R.string.main_mute;
			((TextView) muteButton).setText(textResId);
		}
	}

	protected final void showUpgradeWithUnlockDialog() {
		showUpgradeToFullVersionWithUnlockDialog(getProductKey(), getAmazonSku(), true, null, ((VideoLibraryApp) getApplication()).getUpgradeSku());
	}

	protected final void showAbout() {
		startActivityKeepMusic(new Intent(this, AboutActivity.class), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// applyBackground reads backgroundView, so the layout and that view are set before
		// super.onCreate runs.
		setContentView(R.layout.main);
		backgroundView = (ViewGroup) findViewById(R.id.root_main);
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate, so this value is in effect rather than whatever the base
		// setup left.
		continueMusicDefault = false;

		// Billing is initialized only when the application enables purchases.
		if(isBillingEnabled()) {
			initBilling();
		}
		MoreAppsActivity.downloadData(getApplicationContext());
		AdsWindowActivity.downloadAdsAsync(getApplication(), null);

		VideoLibraryApp app = (VideoLibraryApp) getApplication();
		adManager = app.createAdManager(this, app.getAdPlacementId());

		// One DelegateClickListener serves both the more-apps and the go-pro buttons.
		DelegateClickListener onClickListener = new DelegateClickListener(this);
		ImageView moreApps = (ImageView) findViewById(R.id.more_apps_button);
		moreApps.setOnClickListener(onClickListener);

		findViewById(R.id.go_pro_button).setOnClickListener(onClickListener);

		ImageView galleryButton = (ImageView) findViewById(R.id.gallery_button);
		galleryButton.setOnClickListener(new GalleryOpenListener(this));

		layoutInflater = LayoutInflater.from(this);
		optionsContainer = (LinearLayout) findViewById(R.id.main_options_linear);
		// layoutInflater and optionsContainer must be set before this call, since options are
		// inflated into the container.
		refreshOptions();

		proLabel = (TextView) findViewById(R.id.pro_label);
		refreshProLabel();

		secondaryContainer = (LinearLayout) findViewById(R.id.main_options_linear_secondary);

		if(!UsageManager.isFullVersion(this)) {
		}

		// Runs only on a fresh start, not when the activity is recreated from saved state.
		if(savedInstanceState == null) {
			showCookiesInfoDialogIfNecessary();
		}

		// The thumbnail task runs on the parallel executor with no arguments.
		AsyncTaskHelper.executeAsyncTaskParallel(new ThumbnailTask(this), new Void[0]);
		android.support.v4.content.a.getRecordedMovieFile(this).delete();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Keep the music playing while the frame chooser is open
		if(awaitingVideoResult) {
			continueMusic = true;
		}
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back shows the rate prompt instead of leaving when the hide flag is unset and more than
		// 900 seconds (15 minutes) have passed since first run; at exactly 900 it still exits.
		if(!isHideFlagSet() && getSecondsSinceFirstAppRun() > 900L) {
			((VideoLibraryApp) getApplication()).allowRatePrompt();
			showRatePrompt(false);
		} else {
			super.onBackPressed();
		}
	}

	final void showRatePrompt(boolean forceShow) {
		if(!forceShow) {
			// A non-forced prompt gets a RatingDialogListener, and a forced one clears the
			// listener.
			setOnRateListener(new RatingDialogListener(this));
		} else {
			setOnRateListener(null);
		}
		displayRateDialog(forceShow, RATE_RATE);
	}

	protected void displayRateDialog(boolean forceShow, int rate) {
		showRateDialog(
			getString(R.string.rate_message),
			getString(R.string.rate_low),
			3,
			2000,
			getString(R.string.rate_hide_button),
			getString(R.string.rate_rate_button),
			!forceShow
		);
	}

	@Override
	protected void onDestroy() {
		// This call runs only when the activity is finishing, not when it is destroyed for a
		// configuration change.
		if(isFinishing()) {
			com.facebook.a.a.c();
		}
		super.onDestroy();
	}

	private void onUnlockStateChanged(boolean wasPurchased) {
	}
}
