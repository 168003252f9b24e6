/*
 * Sums the deltas between successive positions, sets the task's audio progress to that sum divided
 * by total, and then reports progress.
 */
package com.dorvatro.editor.videolibrary;

final class TaskProgressListener implements ProgressDeltaListener {
    private EditorTask task;
    private final float total;
    private float accumulated;

    TaskProgressListener(EditorTask task, float total) {
        this.task = task;
        this.total = total;
        this.accumulated = 0.0f;
    }

    @Override
    public final void onProgressDelta(float newProgress, float oldProgress) {
        // With total 20, calls (4, 0) then (10, 4) give 0.2 and then 0.5; the result is not capped
        // at 1.
        this.accumulated = this.accumulated + newProgress - oldProgress;
        task.audioProgress = this.accumulated / this.total;
        task.reportProgress();
    }
}
