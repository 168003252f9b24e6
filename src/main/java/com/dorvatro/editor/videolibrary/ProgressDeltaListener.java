/*
 * Receives a new progress position together with the previous one.
 */
package com.dorvatro.editor.videolibrary;

public interface ProgressDeltaListener {
    void onProgressDelta(float newProgress, float oldProgress);
}
