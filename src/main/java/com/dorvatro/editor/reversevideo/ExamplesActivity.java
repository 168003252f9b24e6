package com.dorvatro.editor.reversevideo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvatro.editor.videolibrary.BaseMusicActivity;
import com.dorvatro.editor.videolibrary.UsageManager;
import com.dorvatro.editor.videolibrary.VideoLibraryApp;
import com.dorvatro.editor.videolibrary.TextFitTextView;
import com.mopub.nativeads.ViewBinder;

import java.util.List;

/**
 * Gallery of example videos, with optional native ads, that plays the picked video on YouTube.
 */
public class ExamplesActivity extends  BaseMusicActivity
{
    /**
     * The layout of the main view.
     */
    private ViewGroup mainLayout;
    
    /**
     * The ad adapter for Mopub.
     */
    com.mopub.nativeads.MoPubAdAdapter adAdapter;
    
    /**
     * The container of the ads.
     */
    protected LinearLayout adContainer;

    /**
     * The view for the title name of currently selected example video.
     */
    TextFitTextView nameView;
    
    /**
     * The examples animation gallery for displaying examples as few frames.
     */
    private Gallery gallery;

    /**
     * The adapter of the examples for displaying in the gallery.
     */
    private ExamplesAdapter adapter;
    
    /**
     * The Youtube ID of the last example that user clicked.
     */
    String lastYoutubeVideoId;
    
    /**
     * Despite its name, this only sets the background image for the main layout.
     */
    @Override
    protected final void initAds()
    {
        // Update the background according to current version
        VideoLibraryApp application = (VideoLibraryApp)getApplication();
        application.setBackgroundImage(mainLayout, R.drawable.examples_background);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // If the player activity returns anything but OK, the video is opened through a plain view
        // intent instead.
        if (requestCode == 4213 && resultCode != RESULT_OK)
        {
            openYoutubeVideo(lastYoutubeVideoId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // mainLayout must be assigned before super.onCreate, which may call initAds and use it.
        setContentView(R.layout.examples);
        mainLayout = (ViewGroup)findViewById(R.id.examples_mainLayout);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            // The last id is restored so the fallback in onActivityResult still works after the
            // activity is recreated.
            lastYoutubeVideoId = savedInstanceState.getString("lastYoutubeVideoId");
        }
        
        // Get ad related views
        adContainer = (LinearLayout)findViewById(R.id.examples_ad_container);
        adContainer.setVisibility(View.GONE);
        
        if (UsageManager.isFullVersion(this))
        {
            adContainer.setVisibility(View.GONE);
        }
        
        // Get the layout of main view
        nameView = (TextFitTextView)findViewById(R.id.examples_name);
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.examples_mainLayout);
        LinearLayout galleryLayout = (LinearLayout)findViewById(R.id.examples_galleryLayout);
        LinearLayout.LayoutParams galleryLayoutParams = (LinearLayout.LayoutParams)galleryLayout.getLayoutParams();
        gallery = (Gallery)findViewById(R.id.examples_gallery);
        LinearLayout.LayoutParams galleryParams = (LinearLayout.LayoutParams)gallery.getLayoutParams();
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        // Calculate the size of the gallery item
        float availableHeight = (float)display.getHeight();
        // The gallery row height is its weighted share of the screen. Example: weight 2 of sum 5
        // on 1000 px gives 400.
        int itemHeight = Math.round((galleryLayoutParams.weight * availableHeight) / mainLayout.getWeightSum());
        int itemWidth = Math.round(((float)display.getWidth() * galleryParams.weight) / galleryLayout.getWeightSum());
        // Thumbnails are half the item width and 83% of the item height. Example: 400 x 400 gives
        // 200 x 332.
        Point thumbSize = new Point((int)(0.5F * itemWidth), (int)(0.83 * (double)itemHeight));
        
        // Initialize the examples adapter
        adapter = new ExamplesAdapter(this, 
                this, thumbSize.x, thumbSize.y, android.support.v4.content.a.getExamplesEntries(this));
        gallery.setOnItemClickListener(new ExamplesItemClickListener(this));
        gallery.setOnItemSelectedListener(new ExamplesItemSelectedListener(this, this));
        // The spacing is a tenth of the item width, for example 40 px for an item 400 px wide.
        gallery.setSpacing(itemWidth / 10);
        
        // Load ads if needed
        if (!UsageManager.isFullVersion(this) && 
            ((ReverseApp)getApplication()).hasNativeAdUnitId())
        {
            // Show native ad on the background
            ViewBinder viewBinder = 
                new ViewBinder.Builder(R.layout.examples_ad_layout)
                    .c(R.id.examples_ad_main_image) // set main image id
                    .d(R.id.examples_ad_icon_image) // set icon id
                    .e(R.id.examples_ad_privacy_image)
                    .a(R.id.examples_row_title)  // set title id
                    .b(R.id.examples_ad_cta) // set CTA id
                    .a(); // build

            // Create Mopub positioning and renderer
            com.mopub.nativeads.y positioning = android.support.v4.content.a.serverPositioning();
            com.mopub.nativeads.MoPubStaticNativeAdRenderer moPubNativeAdRenderer = 
                new com.mopub.nativeads.MoPubStaticNativeAdRenderer(viewBinder);

            // Create and set Mopub native ad adapter
            adAdapter = new ExamplesNativeAdAdapter(this, adapter, positioning, thumbSize);
            adAdapter.registerAdRenderer(moPubNativeAdRenderer);
            gallery.setAdapter(adAdapter);
        }
        else
        {
            gallery.setAdapter(adapter);
        }
        
        // Prevent the download dialog from showing
        ExampleVideosContentHelper.setShowDownloadedDialog(this, false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adAdapter != null)
        {
            // Ads load on every resume and only when the ad adapter was set up in onCreate.
            adAdapter.loadAds(ReverseApp.getNativeAdUnitId());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            outState.putString("lastYoutubeVideoId", lastYoutubeVideoId);
        }
    }

    @Override
    protected void onDestroy() 
    {
        // Recycle all images to prevent memory leaks
        if (gallery != null)
        {
            recycleImages(gallery);
            // Bitmaps are recycled before the adapter is reset and detached, so no view keeps
            // drawing freed bitmaps.
            adapter.recycleBitmaps();
            gallery.setAdapter(null);
            gallery = null;
        }
        
        if (adAdapter != null)
        {
            adAdapter.a();
            adAdapter = null;
        }
        
        super.onDestroy();
    }

    /**
     * Recycles all views and contained images and sets the null drawable.
     * 
     * @param view
     *          The view to recycle.
     */
    private void recycleImages(View view)
    {
        // This walks the view tree and only touches ExamplesImageView leaves.
        if (view instanceof ViewGroup)
        {
            // Go recursive for groups
            ViewGroup group = (ViewGroup)view;
            for (int n = 0; n < group.getChildCount(); n++)
            {
                recycleImages(group.getChildAt(n));
            }
        }
        else if (view instanceof ExamplesImageView)
        {
            // Recycle contained bitmap drawables
            ExamplesImageView image = (ExamplesImageView)view;
            Drawable drawable = image.getDrawable();
            if (drawable instanceof BitmapDrawable)
            {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
            
            // Set no drawable to free the resources
            image.setImageDrawable(null);
        }
    }
    
    /**
     * Plays the given example in the Youtube player activity.
     * 
     * @param example
     *          The example to play.
     * @return True if the player activity was started, false otherwise.
     */
    boolean playExampleVideo(ExampleEntry example)
    {
        boolean success = true;
        String developerKey = ReverseApp.getYoutubeDeveloperKey();
        // The id is kept so the web fallback can open the same video if the player fails.
        lastYoutubeVideoId = example.getYoutubeId();
        Intent intent = android.support.v4.content.a.createVideoIntent(
                this, developerKey, lastYoutubeVideoId, 0, true, false);
        if (canResolveIntent(intent))
        {
            // Request code 4213 must match the check in onActivityResult.
            startActivityForResult(intent, 4213);
        }
        else
        {
            success = false;
        }
        
        return success;
    }
    
    /**
     * Opens Youtube video with given video ID.
     * 
     * @param youtubeId
     *          The video ID to open.
     */
    private void openYoutubeVideo(String youtubeId)
    {
        boolean success = false;
        // A null id, for example one never set, goes straight to the error toast.
        if (youtubeId != null)
        {
            // Open the video in any app that can view the Youtube link
            String url = "http://www.youtube.com/watch?v=" + youtubeId;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (canResolveIntent(intent))
            {
                startActivity(intent);
                success = true;
            }
        }
        
        if (!success)
        {
            // Show that no application could be found for opening the video
            Toast.makeText(this, R.string.example_no_app_error, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Checks if android app can be opened that answers this intent.
     * 
     * @param intent
     *          The intent to resolve.
     * @return True if resolved, false otherwise.
     */
    private boolean canResolveIntent(Intent intent)
    {
        boolean success = false;
        if (intent != null)
        {
            // An empty match list means startActivity would throw, so callers check this first.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty())
            {
                success = true;
            }
        }
        
        return success;
    }

    @Override
    protected boolean isOnline()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // This also counts connections that are still connecting as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
