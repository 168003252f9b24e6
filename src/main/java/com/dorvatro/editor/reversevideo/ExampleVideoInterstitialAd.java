package com.dorvatro.editor.reversevideo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvatro.editor.ads.AdsWindowActivity;
import com.dorvatro.editor.videolibrary.LibraryAdManager;

/**
 * Ad manager that records load time and network state of the interstitial ad.
 */
public final class ExampleVideoInterstitialAd extends LibraryAdManager
{
    /**
     * The Ad Unit ID used to request ads.
     */
    private String adUnitId;

    /**
     * The micros timer counter at the time of the last interstitial ad load.
     */
    private long loadTimeMicros;
    
    /**
     * The last interstitial ad display status.
     */
    private boolean shown;
    
    /**
     * The last interstitial ad connection status.
     */
    private boolean connectedAtLoad;
    
    /**
     * Creates ExampleVideoInterstitialAd.
     */
    public ExampleVideoInterstitialAd(Context context, String adKey, String adUnitId)
    {
    	super(context, adKey);
        this.adUnitId = adUnitId;
    }
    
    /**
     * The timing and state are recorded only when the load request succeeds.
     */
    @Override
    protected synchronized boolean loadAd()
    {
        boolean result = super.loadAd();
        if (result)
        {
            // System.nanoTime is monotonic, so this value only works for measuring intervals, not
            // wall-clock time.
            loadTimeMicros = System.nanoTime() / 1000;
            // This records whether the network was up at load time, for later comparison with the
            // display time.
            connectedAtLoad = isNetworkConnected();
            shown = false;
        }
        return result;
    }

    @Override
    protected synchronized void showAd()
    {
        super.showAd();
        // The flag is set after the parent shows the ad, and it is reset on the next successful
        // load.
        shown = true;
    }
    
    @Override
    public final boolean showFullscreenAdOrAdWindow(AdsWindowActivity window)
    {
        boolean result = super.showFullscreenAdOrAdWindow(window);
        // This hook runs whether or not an ad was actually shown.
        onAdPresented();
        return result;
    }
    
    @Override
    public final boolean showFullscreenAd(boolean showVideo)
    {
        boolean result = super.showFullscreenAd(showVideo);
        onAdPresented();
        return result;
    }
    
    /**
     * @return True if any network connection is available, false otherwise.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connections that are still connecting count as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Handles interstitial ad presented events.
     */
    private void onAdPresented()
    {
    }
}
