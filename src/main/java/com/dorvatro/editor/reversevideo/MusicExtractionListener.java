package com.dorvatro.editor.reversevideo;

import com.dorvatro.editor.videolibrary.ProgressDeltaListener;

/**
 * Records how far the music extraction got, in seconds: the length of the extracted music, which
 * is shorter than asked when the music ends first.
 */
final class MusicExtractionListener implements ProgressDeltaListener {
    private ReverseEditorTask task;

    MusicExtractionListener(ReverseEditorTask task) {
        this.task = task;
    }

    @Override
    public final void onProgressDelta(float newProgress, float oldProgress) {
        // Each report overwrites the value, so after the extraction it holds the last position,
        // the extracted length.
        this.task.extractedMusicDuration = newProgress;
    }
}
