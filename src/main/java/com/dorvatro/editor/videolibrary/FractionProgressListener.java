/*
 * Turns an absolute position into a fraction of total, capped at 1, and passes it to an optional
 * progress setter; the previous position is not used.
 */
package com.dorvatro.editor.videolibrary;

final class FractionProgressListener implements ProgressDeltaListener {
    private final TaskProgressSetter listener;
    private final float total;

    FractionProgressListener(float total, TaskProgressSetter listener) {
        this.total = total;
        this.listener = listener;
    }

    @Override
    public final void onProgressDelta(float newProgress, float oldProgress) {
        // With total 20, position 10 gives 0.5 and position 30 gives 1.0.
        float progress = Math.min(1.0f, newProgress / this.total);
        if (this.listener != null) {
            this.listener.setProgress(progress);
        }
    }
}
