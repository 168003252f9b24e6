/*
 * Picks a power-of-two decode sample size for thumbnails from a target width and a pixel budget.
 */
package com.dorvatro.editor.videolibrary;

final class SampleSizeCalculator
  implements SampleSizeStrategy
{
  private final int targetWidth;
  private final float pixelBudget;
  
  SampleSizeCalculator(GalleryActivity galleryActivity, int thumbnailWidth, float pixelBudget)
  {
    this.targetWidth = thumbnailWidth;
    this.pixelBudget = pixelBudget;
  }
  
  private static double log2(double value)
  {
    return Math.log(value) / Math.log(2.0D);
  }
  
  /**
   * Power-of-two sample size that satisfies both the target width and the pixel budget.
   */
  @Override
  public final int calculateSampleSize(int nativeWidth, int nativeHeight)
  {
    // Example: 1920×1080, target 486 and budget about 699 051 give 1920/486 = 3 (integer
    // division), which becomes 4, and √11.87 ≈ 3.44, which also becomes 4. A width ratio of 0
    // falls back to 1.
    return Math.max(
      Math.max(1, (int)Math.pow(2.0D, Math.ceil(log2(nativeWidth / this.targetWidth)))), 
      Math.max(1, (int)Math.pow(2.0D, Math.ceil(log2(Math.sqrt(4 * nativeWidth * nativeHeight / this.pixelBudget))))));
  }
}
