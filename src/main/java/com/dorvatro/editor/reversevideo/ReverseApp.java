package com.dorvatro.editor.reversevideo;

import android.content.Intent;

import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.videolibrary.VideoLibraryApp;

import org.acra.annotation.ReportsCrashes;

/**
 * The application of the reverse video editor. Purchases stay disabled (inherited). ACRA reads
 * its annotation from the application's own class.
 */
@ReportsCrashes(formKey = "")
public class ReverseApp extends VideoLibraryApp
{
    /**
     * The product has no ad account: "TODO" is the key that the player skips ads for.
     */
    @Override
    public String getAdPlacementId()
    {
        return "TODO";
    }

    @Override
    public String getAdConfigKey()
    {
        return "TODO";
    }

    @Override
    public Intent createFrameChooserIntent()
    {
        return new Intent(getApplicationContext(), ReverseFrameChooser.class);
    }

    /**
     * The addresses of the example videos configuration.
     */
    static final String[] EXAMPLES_CONFIG_ADDRESSES = new String[] {
        "https://examples.example/example_videos/config.txt"
    };

    private ConfigDataManager configDataManager;

    /**
     * The manager of the example videos configuration, made once; it also downloads each
     * example's frame images into the "examples" folder.
     */
    public ConfigDataManager getConfigDataManager()
    {
        // Made on the first call only, so the frame download configurations are added once.
        if (configDataManager == null)
        {
            configDataManager = new ConfigDataManager(this, EXAMPLES_CONFIG_ADDRESSES, "exampleVideosConfig");
            java.io.File framesDirectory = new java.io.File(getFilesDir(), "examples");
            // One download configuration per frame, numbered from 1: with a FRAME_COUNT of 3 the
            // labels end in 1, 2 and 3.
            for (int n = 1; n <= ExampleEntry.FRAME_COUNT; n++)
            {
                // Final so the anonymous configuration below can capture it.
                final String label = ExampleEntry.FRAME_LABEL + n;
                configDataManager.getAdditionalDownloadConfigurations().add(
                    new ConfigDataManager.AdditionalDataDownloadConfiguration(label, framesDirectory, true)
                    {
                        @Override
                        public String getDownloadFilePersistanceLabel()
                        {
                            // Each frame persists under its own label plus FILEPATH_SUFFIX, so
                            // frames never share a label.
                            return label + ExampleEntry.FILEPATH_SUFFIX;
                        }
                    });
            }
        }
        return configDataManager;
    }

    /**
     * No native ad unit: the examples show no native ads.
     */
    public static String getNativeAdUnitId()
    {
        return null;
    }

    public boolean hasNativeAdUnitId()
    {
        // Always false while getNativeAdUnitId returns null.
        return getNativeAdUnitId() != null;
    }

    /**
     * The product has no YouTube developer key.
     */
    public static String getYoutubeDeveloperKey()
    {
        return "TODO";
    }
}
