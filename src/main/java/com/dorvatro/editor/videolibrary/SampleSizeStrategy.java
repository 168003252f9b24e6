/*
 * Picks a bitmap decode sample size from an image's native dimensions.
 */
package com.dorvatro.editor.videolibrary;

public interface SampleSizeStrategy {
    int calculateSampleSize(int nativeWidth, int nativeHeight);
}
