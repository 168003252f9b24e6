/*
 * Initialises the application process before any activity runs. onCreate first forces the
 * AsyncTask class to load, then, if ACRA is enabled, configures silent crash reporting and records
 * the installer package in the default shared preferences. Subclasses can change the report
 * endpoint, turn reporting off, or replace the configuration through the protected hooks, which
 * initACRA calls in a fixed order.
 */
package com.dorvatro.editor.common;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvatro.editor.ads.AdsWindowActivity;
import com.dorvatro.editor.moreapps.MoreAppsActivity;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class AppLibraryApp extends Application {

	public String[] getAdsConfigAddresses() {
		return AdsWindowActivity.DEFAULT_CONFIG_ADDRESSES;
	}

	public String[] getMoreAppsConfigAddresses() {
		return MoreAppsActivity.DEFAULT_CONFIG_ADDRESSES;
	}

	protected String getAcraFormUri() {
        return "https://collector.tracepot.com/APP_ID_PLACEHOLDER";
    }

    protected boolean isACRAEnabled() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        asyncTaskNoClassDefFoundWorkaround();
        if (isACRAEnabled()) {
            initACRA();
            String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
            // A null installer, meaning none is recorded, is stored as "unknown" so the preference
            // always holds a string.
            if (installerPackageName == null) {
                installerPackageName = "unknown";
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("InstallerPackageName", installerPackageName).apply();
        }
    }

    private void asyncTaskNoClassDefFoundWorkaround() {
        try {
            // Class.forName initialises the class on the thread running onCreate; any failure is
            // swallowed so startup continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
            // ignore
        }
    }

    protected void initACRA() {
        ACRAConfiguration acraConfig = createACRAConfiguration();
        // The configuration is filled and its mode set before ACRA.setConfig, and setConfig runs
        // before init, so init starts with the final settings.
        fillACRAConfig(acraConfig);
        try {
            acraConfig.setMode(ReportingInteractionMode.SILENT);
        } catch (ACRAConfigurationException e) {
            // A mode failure is only logged; the configuration is still applied and ACRA still
            // starts.
            Log.e("AppLibraryApp", "acra config set mode exception", e);
        }
        ACRA.setConfig(acraConfig);
        ACRA.init(this);
    }

    protected void fillACRAConfig(ACRAConfiguration config) {
        config.setFormUri(getAcraFormUri());
        config.setFormKey("");
    }

    protected ACRAConfiguration createACRAConfiguration() {
        return ACRA.getConfig();
    }
}
