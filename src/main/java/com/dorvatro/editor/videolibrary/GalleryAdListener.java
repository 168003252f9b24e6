/*
 * Makes the gallery's ad container visible once an ad loads, then lets the base listener continue.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class GalleryAdListener
  extends AdListener
{
  private GalleryActivity activity;
  
  GalleryAdListener(GalleryActivity activity)
  {
    this.activity = activity;
  }
  
  public final void onAdLoaded()
  {
    this.activity.adContainer.setVisibility(View.VISIBLE);
    super.onAdLoaded();
  }
}
