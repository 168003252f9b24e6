/*
 * Shows a full-screen promotional dialog and limits how often it may appear. A lazily built,
 * process-wide config manager downloads the ad list and banner files, and each show builds its
 * candidates from that data plus bundled defaults. A list of past show times is kept in shared
 * preferences and checked against an AdsSettings window before each show. The AbstractAdManager
 * methods call into the same path, and an optional callback is stored in a field until the next
 * dialog preparation wires it to the show and dismiss events.
 */
package com.dorvatro.editor.ads;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dorvatro.editor.common.AppData;
import com.dorvatro.editor.common.AppLibraryApp;
import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.common.ConfigDataManager.AdditionalDataDownloadConfiguration;
import com.dorvatro.editor.common.ConfigDataManager.ConfigDataListener;
import com.dorvatro.editor.common.DefaultAppData;
import com.dorvatro.editor.common.LocaleHelper;
import com.dorvatro.editor.rating.RateActivity;
import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.videolibrary.TextFitTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AdsWindowActivity extends RateActivity implements AbstractAdManager {
	/**
	 * Bundle key that tells onPrepareDialog to skip downloaded ads and use only the bundled
	 * defaults.
	 */
	private static final String ADS_DIALOG_ONLY_DEFAULT_KEY = "ads_dialog_only_default";
	protected static final int ADS_DIALOG_ID = 1723948104;
	private static final String ADS_SETTINGS_PREFERENCES_NAME = "ads_settings";
	protected static final String ADS_PREFERENCES_NAME = "ads_preferences_2";
	protected static final String ADS_BANNERS_DIR_NAME = "ads";
	private static final String ADS_SETTINGS_HISTORY_KEY = "history";
	/**
	 * Used when the Application is not an AppLibraryApp, and by the deprecated Context-only entry
	 * point.
	 */
	public static final String[] DEFAULT_CONFIG_ADDRESSES = new String[] {
			"https://ads.example/more_apps/ads_config.txt",
			"https://ads.example/more_apps/config_extra.txt"
	};

	/**
	 * Rate limit: at most frequency shows within the last timeValue units of the Calendar field
	 * timeField.
	 */
	public static class AdsSettings {
		public final int frequency;
		public final int timeField;
		public final int timeValue;

		public AdsSettings(final int frequency, final int timeField, final int timeValue) {
			this.frequency = frequency;
			this.timeField = timeField;
			this.timeValue = timeValue;
		}
	}

	/**
	 * Created once per process by createAdsDataManager; the context, addresses and language from
	 * that first call stay in effect afterwards.
	 */
	private static ConfigDataManager adsDataManager;

	/**
	 * Use {@link #downloadAdsAsync(Application, com.dorvatro.editor.common.ConfigDataManager.ConfigDataListener)}
	 */
	@Deprecated
	public static void downloadData(final Context context) {
		final ConfigDataManager dataManager = createAdsDataManager(context);
		downloadAdsAsync(dataManager, null);
	}

	public static boolean downloadAdsAsync(final Application app, final ConfigDataListener adsDataListener) {
		return downloadAdsAsync(createAdsDataManager(app), adsDataListener);
	}

	/**
	 * If a download is already running it returns false, and the given listener is not passed to
	 * the manager.
	 */
	private static boolean downloadAdsAsync(final ConfigDataManager dataManager, final ConfigDataListener adsDataListener) {
		if (!dataManager.isDownloadInProgress()) {
			dataManager.downloadConfigurationAsync(adsDataListener);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Subclasses of AppLibraryApp supply their own config addresses; any other Application falls
	 * back to the defaults.
	 */
	private static ConfigDataManager createAdsDataManager(final Application app) {
		final String[] adsConfigAddresses;
		if (app instanceof AppLibraryApp) {
			adsConfigAddresses = ((AppLibraryApp) app).getAdsConfigAddresses();
		}
		else {
			adsConfigAddresses = DEFAULT_CONFIG_ADDRESSES;
		}

		return createAdsDataManager(app.getApplicationContext(), adsConfigAddresses);
	}

	private static ConfigDataManager createAdsDataManager(final Context context) {
		return createAdsDataManager(context, DEFAULT_CONFIG_ADDRESSES);
	}

	private static ConfigDataManager createAdsDataManager(final Context context, final String[] adsConfigAddresses) {
		// Lazy singleton; later calls return the existing manager even if they pass different
		// addresses.
		if (adsDataManager == null) {
			adsDataManager = new ConfigDataManager(context, adsConfigAddresses, ADS_PREFERENCES_NAME);
			final File adsDir = new File(context.getFilesDir(), ADS_BANNERS_DIR_NAME);
			// Language-neutral banner, stored under the ads directory in app-private files.
			adsDataManager.getAdditionalDownloadConfigurations().add(new AdditionalDataDownloadConfiguration("banner", adsDir, true) {
				@Override
				public String getDownloadFilePersistanceLabel() {
					return "banner_filepath";
				}
			});

			// The language is read once, when the manager is built, so a later locale change does
			// not alter these labels or file names.
			final String currentLanguage = LocaleHelper.getCurrentLanguage();
			final String languageDependentLabel = "banner" + currentLanguage;
			adsDataManager.getAdditionalDownloadConfigurations().add(new AdditionalDataDownloadConfiguration(languageDependentLabel, adsDir, true) {
				@Override
				public String getDownloadFilePersistanceLabel() {
					return "banner_filepath" + currentLanguage;
				}

				@Override
				public File getDownloadDestinationFile(final String url) {
					final File destinationFile = super.getDownloadDestinationFile(url);
					if (destinationFile == null) {
						return null;
					}
					// Prefixes the file name with the language, e.g. "de_" before the downloaded
					// name, so each language's banner gets its own file beside the neutral one.
					return new File(destinationFile.getParentFile(), currentLanguage + "_" + destinationFile.getName());
				}

				@Override
				public boolean onDownloadingError(Map<String, Object> additionalData) {
					return true;
				}
			});
		}

		return adsDataManager;
	}

	/**
	 * Fallback entries, appended after the downloaded ones in onPrepareDialog.
	 */
	protected List<? extends AppData> createDefaultAdsData() {
		final List<AppData> defaultData = new ArrayList<>();
		defaultData.add(new DefaultAppData(0, "", AppData.Type.MARKET, "market://details?id=com.example.promoapp", R.drawable.et));
	    return defaultData;
	}

	protected List<? extends AppData> createDownloadedAdsData() {
		// Builds entries from the shared manager's data, dropping packages in the filter set.
		return AppData.fromConfigDataManager(createAdsDataManager(getApplication()), createAdsFilterPackages());
	}

	protected Set<String> createAdsFilterPackages() {
		final Set<String> excludedPackages = new HashSet<>();
		// The app's own package is excluded from the downloaded ads; subclasses can override to
		// exclude more.
		excludedPackages.add(getPackageName());
		return excludedPackages;
	}

	private Dialog adDialog;
	/**
	 * Default limit: two shows per ten minutes.
	 */
	private AdsSettings adsSettings = new AdsSettings(2, Calendar.MINUTE, 10);

	private ViewGroup adDialogMainLayout;
	ImageView adDialogImageView;
	private TextFitTextView adDialogTextView;

	/**
	 * Called by the managed-dialog API the first time ADS_DIALOG_ID is shown; the inflated views
	 * are kept in fields for onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == ADS_DIALOG_ID) {
			adDialogMainLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.ads_window, null);
			adDialogImageView = (ImageView) adDialogMainLayout.findViewById(R.id.ads_image);
			adDialogTextView = (TextFitTextView) adDialogMainLayout.findViewById(R.id.ads_text);
			((ImageView) adDialogMainLayout.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					dismissDialog(ADS_DIALOG_ID);
				}
			});
			adDialog = new Dialog(this);
			// Must be requested before content is set; onPrepareDialog sets the content later with
			// a computed size.
			adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return adDialog;
		}

		return super.onCreateDialog(id, args);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		if (id == ADS_DIALOG_ID) {
			final List<AppData> ads;
			if (args != null && args.getBoolean(ADS_DIALOG_ONLY_DEFAULT_KEY, false)) {
				ads = new ArrayList<>();
			}
			else {
				ads = (List<AppData>) createDownloadedAdsData();
			}
			// Downloaded ads are shuffled among themselves and still come before the shuffled
			// defaults.
			Collections.shuffle(ads);
			final List<? extends AppData> defaultAds = createDefaultAdsData();
			Collections.shuffle(defaultAds);
			ads.addAll(defaultAds);
			// Prefer the first ad with a banner whose app is not installed; otherwise the last one with a banner
			AppData selectedData = null;
			Drawable selectedDrawable = null;
			for (final AppData data : ads) {
				Drawable drawable = data.getBannerDrawable(AdsWindowActivity.this);
				if (drawable == null) {
					continue;
				}
				selectedData = data;
				selectedDrawable = drawable;
				if (!isAppInstalled(this, selectedData.getPackageName())) {
					break;
				}
			}
			final AppData data = selectedData;
			final Drawable drawable = selectedDrawable;
			final String link = data.getLink();
			final String text = data.getText(this);
			final boolean hasText = text != null;
			// Width is capped at 80% of the screen width and at twice the banner width; height at
			// 70% (text shown) or 90% of the screen height and at twice the banner height.
			final float width = Math.min(0.8f * getResources().getDisplayMetrics().widthPixels, drawable.getIntrinsicWidth() * 2f);
			final float height = Math.min((hasText ? 0.7f : 0.9f) * getResources().getDisplayMetrics().heightPixels, drawable.getIntrinsicHeight() * 2f);
			// Taking the smaller ratio keeps the aspect ratio. For example, a 400x300 banner on a
			// 1080x1920 screen without text gives min(864,800)=800 and min(1728,600)=600, so the
			// scale is 2 and the size is 800x600. With text the height becomes 1.25*2*300=750 to
			// leave room for it.
			final float scaleFactor = Math.min(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());
			final int scaledWidth = (int) (drawable.getIntrinsicWidth() * scaleFactor);
			final int scaledHeight = (int) ((hasText ? 1.25f : 1) * scaleFactor * drawable.getIntrinsicHeight());

			adDialogImageView.setImageDrawable(drawable);
			adDialogMainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
					// The link is opened only when some activity can handle it; the dialog closes
					// either way.
					if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
						startActivity(intent);
					}
					dismissDialog(ADS_DIALOG_ID);
				}
			});
			final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {
					// Drops the banner drawable from the view when the dialog closes.
					adDialogImageView.setImageDrawable(null);
				}
			};
			dialog.setOnDismissListener(dismissListener);
			if (adCallback != null) {
				final AdCallback adCallback = this.adCallback;
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						adCallback.onAdOpened(AdsWindowActivity.this);
					}
				});
				// For this show, this listener replaces the plain one. It reports the close and
				// then puts the plain listener back.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dismissedDialog) {
						adCallback.onAdClosed(AdsWindowActivity.this);
						dialog.setOnDismissListener(dismissListener);
					}
				});
				// The callback is used for one preparation only; showFullscreenAd must store a new
				// one for the next show.
				this.adCallback = null;
			}
			adDialogTextView.setMaxSize(50f);
			adDialogTextView.setText(text);
			adDialogTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
			dialog.setContentView(adDialogMainLayout, new ViewGroup.LayoutParams(scaledWidth, scaledHeight));
		}

		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not installed.
	 */
	private boolean isAppInstalled(final Context context, final String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public AdsSettings getAdsSettings() {
		return adsSettings;
	}

	public void setAdsSettings(final AdsSettings adsSettings) {
		this.adsSettings = adsSettings;
	}

	private SharedPreferences getAdsSettingsSharedPreferences() {
		return getSharedPreferences(ADS_SETTINGS_PREFERENCES_NAME, MODE_PRIVATE);
	}

	/**
	 * Parses the comma-separated millisecond timestamps. A token that does not parse is logged and
	 * skipped; an empty stored string splits into one empty token, so the result is an empty
	 * array.
	 */
	private Long[] getAdsSettingsHistoryEntries() {
		final String historyString = getAdsSettingsSharedPreferences().getString(ADS_SETTINGS_HISTORY_KEY, "");
		final String[] historyStringArray = historyString.split(",");
		final List<Long> historyEntries = new LinkedList<>();
		for (int i = 0; i < historyStringArray.length; ++i) {
			try {
				historyEntries.add(Long.parseLong(historyStringArray[i]));
			} catch (NumberFormatException e) {
				Log.e("AdsWindowActivity", "Invalid ads settings history entry: " + historyStringArray[i]);
			}
		}
		return historyEntries.toArray(new Long[historyEntries.size()]);
	}

	/**
	 * Keeps the newest historySize-1 stored entries and appends the current time. For example,
	 * with historySize 2 and entries a,b,c, the start index is max(0,3-2+1)=2, so "c,now" is
	 * stored.
	 */
	private void addAdsSettingsHistoryEntry(final int historySize) {
		final Long[] historyEntries = getAdsSettingsHistoryEntries();
		final StringBuilder builder = new StringBuilder();
		for (int i = Math.max(0, historyEntries.length - historySize + 1); i < historyEntries.length; ++i) {
			builder.append(historyEntries[i]).append(",");
		}
		builder.append(System.currentTimeMillis());
		getAdsSettingsSharedPreferences().edit().putString(ADS_SETTINGS_HISTORY_KEY, builder.toString()).apply();
	}

	public boolean showAdsWindow() {
		return showAdsWindow(false);
	}

	public boolean showAdsWindow(final boolean onlyDefault) {
		final Bundle bundle = new Bundle();
		bundle.putBoolean(ADS_DIALOG_ONLY_DEFAULT_KEY, onlyDefault);
		return showAdsWindow(bundle);
	}

	/**
	 * The show is recorded before showDialog, so the limit counts attempts, not confirmed
	 * displays. The history is capped at frequency entries, which is all canAdBeShowed needs.
	 */
	private boolean showAdsWindow(final Bundle args) {
		if (isAdsEnabled() && canAdBeShowed(adsSettings)) {
			if (adsSettings != null) {
				addAdsSettingsHistoryEntry(adsSettings.frequency);
			}
			showDialog(ADS_DIALOG_ID, args);
			return true;
		}
		return false;
	}

	/**
	 * Counts stored timestamps newer than now minus the window. For example, with 2 per 10 minutes
	 * and shows 3 and 7 minutes ago, the count reaches 2 and the result is false. A frequency of 0
	 * always gives false; null settings always allow a show.
	 */
	protected boolean canAdBeShowed(final AdsSettings adsSettings) {
		if (adsSettings != null) {
			final Long[] adsHistory = getAdsSettingsHistoryEntries();
			final Calendar startCalendar = Calendar.getInstance();
			startCalendar.add(adsSettings.timeField, -adsSettings.timeValue);
			int displayedAdsCounter = 0;
			for (final long adTimestamp : adsHistory) {
				if (adTimestamp > startCalendar.getTimeInMillis()) {
					++displayedAdsCounter;
					if (displayedAdsCounter >= adsSettings.frequency) {
						return false;
					}
				}
			}

			return displayedAdsCounter < adsSettings.frequency;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// dismissDialog throws if this dialog was never created, so any failure is ignored
			// here.
			dismissDialog(ADS_DIALOG_ID);
		} catch (Throwable t) {
		}
		super.onDestroy();
	}

	/**
	 * AbstractAdManager methods
	 **/

	private AdCallback adCallback;

	@Override
	public boolean isAdReady() {
		// Readiness depends only on the rate limit, not on whether any banner has been downloaded.
		return canAdBeShowed(adsSettings);
	}

	@Override
	public boolean showFullscreenAd() {
		return showFullscreenAd(null);
	}

	@Override
	public boolean showFullscreenAd(final AdCallback callback) {
		if (!isAdsEnabled()) {
			if (callback != null) {
				callback.onAdsDisabled(this);
			}
			return false;
		}

		if (!isAdReady()) {
			if (callback != null) {
				callback.onAdFailedToLoad(this);
			}
			return false;
		}

		adCallback = callback;
		return showAdsWindow();
	}

	/**
	 * Hook for subclasses to turn ads off; every show path checks it first.
	 */
	protected boolean isAdsEnabled() {
		return true;
	}
}
