/*
 * Sample size strategy that ignores the image's native width and height and always returns the
 * size given at construction.
 */
package com.dorvatro.editor.videolibrary;

final class FixedSampleSizeCalculator implements SampleSizeStrategy {
    private int sampleSize;

    public FixedSampleSizeCalculator(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    @Override
    public final int calculateSampleSize(int nativeWidth, int nativeHeight) {
        return this.sampleSize;
    }
}
