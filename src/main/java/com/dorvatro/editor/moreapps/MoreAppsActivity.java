/*
 * Shows a screen of app banners, each opening its link through a view intent when tapped. One
 * static ConfigDataManager is built lazily on the first request and shared by the static download
 * entry points and by onCreate. It takes its config addresses from the application when that is an
 * AppLibraryApp, or from the defaults, and also downloads each entry's banner into a files
 * subdirectory. onCreate reads the downloaded entries, passing a set holding this app's package
 * name as a filter, and falls back to three built-in entries when none come back. Each banner gets
 * its own centered row, sized by screen orientation.
 */
package com.dorvatro.editor.moreapps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.dorvatro.editor.common.AppData;
import com.dorvatro.editor.common.AppData.Type;
import com.dorvatro.editor.common.AppLibraryApp;
import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.common.ConfigDataManager.AdditionalDataDownloadConfiguration;
import com.dorvatro.editor.common.ConfigDataManager.ConfigDataListener;
import com.dorvatro.editor.common.DefaultAppData;
import com.dorvatro.editor.reversevideo.R;
import com.dorvatro.editor.videolibrary.TextFitTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity with more apps links. Displays list of apps that the custom url
 * link points to. Each item has banner that opens link to google play.
 * 
 */
public class MoreAppsActivity extends Activity {
	/**
	 * Title used when the launching intent carries no string under MORE_APPS_TITLE_KEY.
	 */
	public final static String DEFAULT_MORE_APPS_TITLE = "More apps";
	/**
	 * Intent key that sets the title of activity.
	 */
	public final static String MORE_APPS_TITLE_KEY = "more_apps_title_key";
	/**
	 * Layout weight of a banner against a row weight sum of 100, so a portrait banner takes 80
	 * percent of the row width.
	 */
	private final static int PORTRAIT_PERCENTAGE_WIDTH = 80;
	private final static int LANDSCAPE_PERCENTAGE_WIDTH = 50;

	/**
	 * Used when the application is not an AppLibraryApp, and by the Context-only factory.
	 */
	public final static String[] DEFAULT_CONFIG_ADDRESSES = new String[] {
			"https://moreapps.example/more_apps/config.txt",
			"https://moreapps.example/more_apps/config.txt" };

	protected final static String MORE_APPS_PREFERENCES_NAME = "more_apps_preferences_2";

	/**
	 * Directory name to store banners of apps.
	 */
	private final static String MORE_APPS_BANNERS_DIRECTORY_NAME = "more_apps";
	/**
	 * Created once and never replaced, so the context and addresses from the first factory call
	 * are kept for the life of the process.
	 */
	protected static ConfigDataManager moreAppsDataManager;

	
	
	protected LinearLayout bannersLayout;
	protected LinearLayout mainLayout;
	protected TextFitTextView titleTextView;

	/**
	 * Passes no listener and drops the result that tells whether a download started.
	 */
	@Deprecated
	public static void downloadData(Context context) {
		ConfigDataManager dataManager = createMoreAppsDataManager(context);
		downloadMoreAppsAsync(dataManager, null);
	}

	/**
	 * 
	 * @param application
	 * @return false if download is already in progress
	 */
	public static boolean downloadMoreAppsAsync(Application application,
			ConfigDataListener listener) {
		ConfigDataManager dataManager = createMoreAppsDataManager(application);
		return downloadMoreAppsAsync(dataManager, listener);
	}

	/**
	 * Starts a download only when none is running; returns true when one was started and false
	 * when one was already in progress.
	 */
	private static boolean downloadMoreAppsAsync(
			ConfigDataManager moreAppsDataManager, ConfigDataListener listener) {
		boolean success = false;
		if (!moreAppsDataManager.isDownloadInProgress()) {
			moreAppsDataManager.downloadConfigurationAsync(listener);
			success = true;
		}
		return success;
	}

	private static ConfigDataManager createMoreAppsDataManager(
			Application application) {
		String[] configUrls;
		// An AppLibraryApp supplies its own config addresses; any other Application gets the
		// defaults.
		if (application instanceof AppLibraryApp) {
			configUrls = ((AppLibraryApp) application)
					.getMoreAppsConfigAddresses();
		} else {
			configUrls = DEFAULT_CONFIG_ADDRESSES;
		}
		Context context = application.getApplicationContext();
		return createMoreAppsDataManager(context, configUrls);

	}

	private static ConfigDataManager createMoreAppsDataManager(Context context) {
		return createMoreAppsDataManager(context, DEFAULT_CONFIG_ADDRESSES);
	}

	private static ConfigDataManager createMoreAppsDataManager(Context context,
			String[] configUrls) {
		// Later calls return the existing manager even when they pass different addresses.
		if (moreAppsDataManager == null) {
			moreAppsDataManager = new ConfigDataManager(context, configUrls,
					MORE_APPS_PREFERENCES_NAME);
			File moreAppsDirectory = new File(context.getFilesDir(),
					MORE_APPS_BANNERS_DIRECTORY_NAME);
			// Adds a second download per entry keyed "banner", with the files kept under the app's
			// files directory in the more_apps folder.
			AdditionalDataDownloadConfiguration additionalDataDownloadConfiguration = new AdditionalDataDownloadConfiguration(
					"banner", moreAppsDirectory, true) {

				// Preference label under which the stored banner file path is saved.
				@Override
				public String getDownloadFilePersistanceLabel() {
					return "banner_filepath";
				}
			};
			moreAppsDataManager.getAdditionalDownloadConfigurations().add(
					additionalDataDownloadConfiguration);
		}
		return moreAppsDataManager;
	}

	/**
	 * Fallback entries with bundled drawables, numbered 0 to 2 and with empty names, used when no
	 * downloaded entry is available.
	 */
	protected List createDefaultMoreAppsData() {
		List appsData = new ArrayList();
		appsData.add(new DefaultAppData(0, "", Type.MARKET,
				"market://details?id=com.karamba.labs.et",
				R.drawable.eteacher));
		appsData.add(new DefaultAppData(1, "", Type.MARKET,
				"market://details?id=bizo.eye.colorBooth",
				R.drawable.eyecolor));
		appsData.add(new DefaultAppData(2, "", Type.MARKET,
				"market://details?id=com.dorvatro.editor.coloreffect",
				R.drawable.coloreffects));
		return appsData;

	}

	/**
	 * Goes through getApplication() so that, if this call creates the shared manager, an
	 * AppLibraryApp's addresses are used.
	 */
	protected List createDownloadedMoreAppsData() {
		return AppData.fromConfigDataManager(createMoreAppsDataManager(getApplication()),
				createMoreAppsFilterPackages());
	}


	
	/**
	 * Filter handed to AppData.fromConfigDataManager; holds only this app's package name, and
	 * subclasses can override it.
	 */
	protected Set createMoreAppsFilterPackages() {
		Set filterPackages = new HashSet();
		filterPackages.add(getPackageName());
		return filterPackages;
	}

	/**
	 * Starts the activity only when at least one activity resolves the URI, so a link nothing can
	 * handle does nothing instead of throwing ActivityNotFoundException.
	 */
	final void showPage(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				0);
		if (list.size() > 0) {
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		mainLayout = (LinearLayout) findViewById(R.id.more_apps_main_layout);
		// The extra wins when present; a missing bundle or key falls back to the default title.
		String titleHeader = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titleHeader = bundle.getString(MORE_APPS_TITLE_KEY);
		}

		if (titleHeader == null) {
			titleHeader = DEFAULT_MORE_APPS_TITLE;
		}

		titleTextView = (TextFitTextView) findViewById(R.id.more_apps_title_textview);
		titleTextView.setText(titleHeader);

		bannersLayout = (LinearLayout) findViewById(R.id.more_apps_banners_layout);

		// Read once at creation, so a download that finishes later shows up only when the activity
		// is created again.
		List appDataList = createDownloadedMoreAppsData();
		// Both null and empty results switch to the built-in list.
		if (appDataList == null || appDataList.isEmpty()) {
			appDataList = createDefaultMoreAppsData();
		}
		Configuration config = getResources().getConfiguration();
		boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Orientation is read once here; rotating rebuilds the activity under the default
		// configuration handling, which picks up the new width.
		int percentageWidth = isLandscape ? LANDSCAPE_PERCENTAGE_WIDTH : PORTRAIT_PERCENTAGE_WIDTH;
		// Unchecked cast: every list element is assumed to be an AppData.
		for (final AppData appData : (List<AppData>) appDataList) {
			LinearLayout horizontalLayout = new LinearLayout(this);
			bannersLayout.addView(horizontalLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			// With width 0 and weight percentageWidth out of 100, a 1000 px landscape row gives a
			// 500 px banner, centered by the row's gravity.
			horizontalLayout.setWeightSum(100);
			StrechableImageView imageView = new StrechableImageView(this);
			horizontalLayout.addView(
					imageView,
					new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, percentageWidth));
			Drawable bannerDrawable = appData
					.getBannerDrawable(getApplicationContext());
			imageView.setImageDrawable(bannerDrawable);
			// appData is final per iteration, so each listener opens the link of its own row.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(appData.getLink());
				}
			});
		}

	}
}
