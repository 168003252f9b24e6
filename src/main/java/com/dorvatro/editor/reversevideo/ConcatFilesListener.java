package com.dorvatro.editor.reversevideo;

import com.dorvatro.editor.videolibrary.ProgressDeltaListener;

/**
 * Turns the final concatenation's position into the task's concat progress, a fraction of the
 * output length capped at 1.
 */
final class ConcatFilesListener implements ProgressDeltaListener {
    private ReverseEditorTask task;

    ConcatFilesListener(ReverseEditorTask task) {
        this.task = task;
    }

    @Override
    public final void onProgressDelta(float newProgress, float oldProgress) {
        // The position and getOutputDuration share one unit: 5 of 20 gives 0.25, and 25 of 20 is
        // capped at 1.
        this.task.concatProgress = Math.min(1.0f, newProgress / this.task.getOutputDuration());
        // Each position update refreshes the task's reported progress at once.
        this.task.reportProgress();
    }
}
