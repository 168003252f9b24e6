/*
 * Activity that shows each file in the thumbnails directory as a grid, ordered by
 * FileDateComparator. loadThumbnails lists and sorts the files, wraps each one in a GalleryItem
 * and binds a GalleryAdapter to the grid. That adapter is wrapped in an ad-placing adapter unless
 * the full version is active or no license key exists; with no thumbnails, the activity shows a
 * hint toast and finishes. A static ThumbnailLoader, sized from the device memory class, is
 * created by the first instance and reused after that. The first visible grid position is saved
 * and restored, and thumbnails reload when request code 1 returns.
 */
package com.dorvatro.editor.videolibrary;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xavier.lib.XavierAPI;

public class GalleryActivity extends BaseMusicActivity
{
  private ViewGroup backgroundContainer;
  private GridView gridView;

  private File[] thumbFiles;
  private GalleryAdapter galleryAdapter;
  /**
   * First visible grid position, restored from saved state and applied after the next load.
   */
  int listScrollPosition;
  /**
   * Static, so the cache outlives single activity instances; only the first onCreate creates and
   * sizes it.
   */
  static ThumbnailLoader thumbnailCache = null;
  protected LinearLayout adContainer;
  /**
   * Non-null only while ads are placed in the grid; disposeAdAdapter releases it and sets it back
   * to null.
   */
  private com.mopub.nativeads.MoPubAdAdapter adAdapter;

  @Override
  protected final void initAds()
  {
	  ((VideoLibraryApp)getApplication()).setBackgroundImage(
      this.backgroundContainer, com.dorvatro.editor.reversevideo.R.drawable.gallery_background);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
	setContentView(com.dorvatro.editor.reversevideo.R.layout.gallery_layout);
    XavierAPI.showInterstitial(this);	
    // Bound before super.onCreate, so it is already set if initAds runs during that call.
    this.backgroundContainer = ((ViewGroup)findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_ActionButton));	
    super.onCreate(savedInstanceState);
    // The cache gets one eighth of the memory class in MiB, but at least 6 MiB. A class of 256
    // gives 32 MiB (33 554 432 bytes); a class of 32 gives 4, raised to 6 MiB.
    int maxCacheBytes = Math.max(6, ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getMemoryClass() / 8) * 1048576;
    if (thumbnailCache == null)
    {
      thumbnailCache = new ThumbnailLoader(this, maxCacheBytes);
      int thumbWidth = computeThumbnailSize().x;
      // The pixel budget is a ninth of the cache bytes, so 6 MiB gives about 699 051.
      thumbnailCache.setSampleSizeCalculator(new SampleSizeCalculator(this, thumbWidth, 1.0F * maxCacheBytes / 9.0F));
    }
    if (savedInstanceState != null)
    {
      this.listScrollPosition = savedInstanceState.getInt("listScrollPosition", 0);
    }
    
    this.adContainer = ((LinearLayout)findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_ActionButton_CloseMode));
    this.adContainer.setVisibility(View.GONE);
    if (UsageManager.isFullVersion(this)) {
      this.adContainer.setVisibility(View.GONE);
    }

    loadThumbnails();
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The grid exists only after a load that found thumbnails, so nothing is saved otherwise.
    if (this.gridView != null) {
      outState.putInt("listScrollPosition", getScrollPosition());
    }
  }
  
  protected Dialog onCreateDialog(final int id, Bundle bundle)
  {
    switch (id)
    {
    case 11: 
      // The positive action is attached in onPrepareDialog.
      return new AlertDialog.Builder(this).setTitle(com.dorvatro.editor.reversevideo.R.string.gallery_missing_video_title).setMessage(com.dorvatro.editor.reversevideo.R.string.gallery_missing_video_message).setPositiveButton(android.R.string.yes, null).setNegativeButton(android.R.string.no, null).create();
    }
    return super.onCreateDialog(id, bundle);
  }
  
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
  {
    switch (id)
    {
    case 11: 
      // args must hold the thumbnail path under "thumb"; a null bundle throws here.
      final String thumbPath = args.getString("thumb");
      AlertDialog alertDialog = (AlertDialog)dialog;
      // The positive button is rebound each time the dialog is shown, so MissingVideoListener gets
      // the current thumbnail.
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.yes), new MissingVideoListener(this, thumbPath));
      
      break;
    default: 
      super.onPrepareDialog(id, dialog, args);
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 1) {
      // Request code 1 returning triggers a reload, so deleted or new thumbnails show up.
      loadThumbnails();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @SuppressLint({"NewApi"})
  final boolean loadThumbnails()
  {
    // The previous ad adapter is released first, so a reload never leaves two in place.
    disposeAdAdapter();
    this.thumbFiles = android.support.v4.content.a.getThumbsDirectory(this).listFiles();
    // listFiles returns null when the directory is missing or cannot be read; an empty array then
    // leads to the no-videos path.
    this.thumbFiles = (this.thumbFiles != null ? this.thumbFiles : new File[0]);
    // Arrays.asList is backed by the array, so this sorts thumbFiles in place.
    Collections.sort(Arrays.asList(this.thumbFiles), new FileDateComparator(this));
    if (this.thumbFiles.length > 0)
    {
      List<GalleryItem> itemList = new ArrayList<GalleryItem>(this.thumbFiles.length);
      for (File file : this.thumbFiles)
      {
        GalleryItem item = new GalleryItem(file);
        itemList.add(item);
      }
      this.gridView = ((GridView)findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_Button));
      // The vertical spacing is 1% of the display height: 1920 px gives 19 px.
      int paddingPixels = (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.01F);
      this.gridView.setVerticalSpacing(paddingPixels);
      this.galleryAdapter = new GalleryAdapter(this, computeThumbnailSize(), itemList);
      this.gridView.setOnItemClickListener(new GalleryItemClickListener(this));
      // The plain adapter is used for the full version or when no license key exists; otherwise an
      // adapter that places ads by server positioning wraps it.
      if ((UsageManager.isFullVersion(this)) || (!((VideoLibraryApp)getApplication()).hasLicenseKey()))
      {
        this.gridView.setAdapter(this.galleryAdapter);
      }
      else
      {
        com.mopub.nativeads.ViewBinder viewBinder = new com.mopub.nativeads.ViewBinder.Builder(com.dorvatro.editor.reversevideo.R.layout.gallery_ad_row_layout).c(com.facebook.ads.R.style.Base_V21_Theme_AppCompat_Dialog).d(com.facebook.ads.R.style.Base_V21_Theme_AppCompat_Light).e(com.facebook.ads.R.style.Base_Widget_AppCompat_ActionBar_TabView).a(com.facebook.ads.R.style.Base_V21_Theme_AppCompat_Light_Dialog).b(com.facebook.ads.R.style.Base_Widget_AppCompat_ActionBar_TabText).a();
        
        com.mopub.nativeads.y adPlacer = android.support.v4.content.a.serverPositioning();
        com.mopub.nativeads.MoPubStaticNativeAdRenderer rendererConfiguration = new com.mopub.nativeads.MoPubStaticNativeAdRenderer(viewBinder);
        this.adAdapter = new AdGalleryAdapter(this, this.galleryAdapter, adPlacer, computeThumbnailSize());
        this.adAdapter.registerAdRenderer(rendererConfiguration);
        this.gridView.setAdapter(this.adAdapter);
      }
      // The saved position is applied only when it is below the thumbnail count.
      if (this.listScrollPosition < this.thumbFiles.length) {
        this.gridView.setSelection(this.listScrollPosition);
      }
      return true;
    }
    // With no thumbnails, a hint built from the two start strings is shown, the activity finishes
    // and the method returns false.
    String errorMsg = getString(com.dorvatro.editor.reversevideo.R.string.gallery_no_videos_and_hint, getString(com.dorvatro.editor.reversevideo.R.string.main_start0), getString(com.dorvatro.editor.reversevideo.R.string.main_start1));
    
    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
    
    finish();
    return false;
  }
  
  private boolean disposeAdAdapter()
  {
    // Reports whether an adapter existed to release.
    boolean hasOld = false;
    if (this.adAdapter != null)
    {
      this.adAdapter.a();
      this.adAdapter = null;
      hasOld = true;
    }
    return hasOld;
  }

  protected void onResume()
  {
    super.onResume();
    if (this.adAdapter != null)
    {
      VideoLibraryApp app = (VideoLibraryApp)getApplication();
      String l = app.getLicenseKey();
      // Ads are requested again with the license key on every resume while the ad adapter exists.
      this.adAdapter.loadAds(l);
    }
  }

  protected void onDestroy()
  {	
    disposeAdAdapter();
    super.onDestroy();
  }
  
  /**
   * Reads fixed positions 0–3, 5–6 and 8–9 of the stripped name and skips the characters at 4 and
   * 7. For example, "1234_56_78_x" gives "1234-56-78". Names shorter than 10 characters, or
   * non-numeric fields, return null.
   */
  static String getCreationDate(Application application, File thumb)
  {
    String creationDate = null;
    String datePrefix = stripThumbPrefix(application, thumb);
    Integer year = null;
    Integer month = null;
    Integer day = null;
    if (datePrefix.length() >= 10) {
      try
      {
        year = Integer.valueOf(datePrefix.substring(0, 4));
        month = Integer.valueOf(datePrefix.substring(5, 7));
        day = Integer.valueOf(datePrefix.substring(8, 10));
      }
      catch (NumberFormatException e)
      {
        Log.e("GalleryActivity", "Failed to get creation date from file " + thumb.getAbsolutePath());
      }
    }
    if ((year != null) && (month != null) && (day != null)) {
      creationDate = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
    return creationDate;
  }
  
  static String stripThumbPrefix(Application application, File thumb)
  {
    // "video_" is checked before the display-name prefix; a name matching neither comes back
    // unchanged.
    String prefix = ((VideoLibraryApp)application).getDisplayAppName() + "_";
    String thumbName = thumb.getName();
    String stripped;
    if (thumbName.startsWith("video_")) {
      stripped = thumbName.substring("video_".length());
    } else if (thumbName.startsWith(prefix)) {
      stripped = thumbName.substring(prefix.length());
    } else {
      stripped = thumbName;
    }
    return stripped;
  }
  
  final int getScrollPosition()
  {
    // Returns 0 before any grid has been bound.
    return this.gridView != null ? this.gridView.getFirstVisiblePosition() : 0;
  }
  
  private Point computeThumbnailSize()
  {
    // Width is 45% of the display width and height is 0.625 of that: 1080 px gives 486 × 303.
    int width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.45F);
    int height = (int)(width * 0.625F);
    return new Point(width, height);
  }
}
