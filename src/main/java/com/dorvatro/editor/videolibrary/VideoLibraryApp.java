/*
 * Supplies app-wide settings to the activities: purchase flags and keys, fixed unlock ids, an
 * ad-manager factory, intent factories and a logger. At start it creates a LoggerSP under the same
 * preferences name that fillACRAConfig attaches to crash reports. setBackgroundImage keeps a
 * recently-used list of the views whose backgrounds it decoded. When a fourth view arrives, it
 * recycles the oldest view's bitmap.
 */
package com.dorvatro.editor.videolibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dorvatro.editor.ads.AdManager;
import com.dorvatro.editor.common.AppLibraryApp;
import com.dorvatro.editor.common.LoggerSP;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.acra.ACRAConfiguration;

@org.acra.annotation.ReportsCrashes(formKey = "")
public class VideoLibraryApp extends AppLibraryApp {

	private static final String ACRA_PREF_NAME = "loggerPreferences";

	/**
	 * Least recently used view first; setBackgroundImage moves a view to the end on each call.
	 */
	private LinkedList recentViews = new LinkedList();
	private LoggerSP logger;

	@Override
	protected String getAcraFormUri() {
		return "https://collector.tracepot.com/TRACEPOT_APP_ID";
	}

	public String getAdPlacementId() {
		throw new NotImplementedException();
	}

	public String getAdConfigKey() {
		throw new NotImplementedException();
	}

	public String getSecondaryKey() {
		throw new NotImplementedException();
	}

	public String getTertiaryKey() {
		throw new NotImplementedException();
	}

	public String getDisplayAppName() {
		return getString(R.string.app_name);
	}

	/**
	 * With this false, getBillingPublicKey and getBatchLicenseKey return null and VideoEditor
	 * skips initBilling.
	 */
	public boolean isPurchaseEnabled() {
		return false;
	}

	public String getBillingPublicKey() {
		if(!isPurchaseEnabled()) {
			return null;
		} else {
			throw new NotImplementedException();
		}
	}

	public static String getProVersionKey() {
		return "proversion";
	}

	public String getAmazonSku() {
		return null;
	}

	public String getBatchLicenseKey() {
		if(!isPurchaseEnabled()) {
			return null;
		} else {
			throw new NotImplementedException();
		}
	}

	public final String getBatchUnlockKey() {
		// Same string as getProVersionKey; VideoEditor compares the unlock id against it
		// case-insensitively.
		return "proversion";
	}

	public String getUpgradeSku() {
		return null;
	}

	public AdManager createAdManager(Activity activity, String placementId) {
		return new LibraryAdManager(getApplicationContext(), placementId);
	}

	public static String getContactEmail() {
		return "contact@videoapp.example";
	}

	public String getLicenseKey() {
		return null;
	}

	public boolean allowRatePrompt() {
		return true;
	}

	public final boolean hasLicenseKey() {
		// With getLicenseKey returning null here, this is false.
		return getLicenseKey() != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Loads the AsyncTask class during application start; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch(Throwable t) {
		}
		logger = new LoggerSP(getApplicationContext(), ACRA_PREF_NAME, 100);
		logger.log("VideoLibraryApp onCreate");
	}

	@Override
	protected void fillACRAConfig(ACRAConfiguration config) {
		super.fillACRAConfig(config);
		// This is the logger's preferences name, so its entries are attached to ACRA crash
		// reports.
		config.setAdditionalSharedPreferences(new String[] {ACRA_PREF_NAME});
	}

	public final Intent createVideoPlayerIntent() {
		return new Intent(getApplicationContext(), com.dorvatro.editor.videolibrary.VideoPlayer.class);
	}

	public Intent createFrameChooserIntent() {
		return new Intent(getApplicationContext(), com.dorvatro.editor.videolibrary.FrameChooser.class);
	}

	public final LoggerSP getLogger() {
		return logger;
	}

	public final void setBackgroundImage(View view, int drawableResId) {
		// indexOf matches by equals, so a view already in the list is only moved, not reloaded.
		int viewIndex = recentViews.indexOf(view);
		if(viewIndex < 0) {
			// Keep at most three backgrounds loaded, recycling the oldest bitmaps
			while(recentViews.size() >= 3) {
				// With A, B and C held and D requested, A is polled, its background is cleared and
				// its bitmap recycled, leaving B, C, D.
				View v = (View) recentViews.pollFirst();
				Drawable d = null;
				if(v != null) {
					d = v.getBackground();
					// The background is detached before recycling, so the view no longer refers to
					// the recycled bitmap.
					v.setBackgroundDrawable(null);
				}
				if((d instanceof BitmapDrawable)) {
					BitmapDrawable bd = (BitmapDrawable) d;
					if(bd != null && bd.getBitmap() != null) {
						bd.getBitmap().recycle();
					}
				}
			}
			recentViews.addLast(view);
			// The resource is read as a raw stream and decoded without sampling options.
			InputStream stream = getResources().openRawResource(drawableResId);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			try {
				stream.close();
			} catch (IOException e) {}
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			// Reusing a view only reorders the list; its current background stays in place.
			recentViews.remove(viewIndex);
			recentViews.addLast(view);
		}
	}
}
