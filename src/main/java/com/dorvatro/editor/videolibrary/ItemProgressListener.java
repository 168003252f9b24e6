package com.dorvatro.editor.videolibrary;

/**
 * Accumulates FFmpeg time deltas into one item's make-video progress, scaled by weight.
 */
final class ItemProgressListener implements ProgressDeltaListener {
    private EditorTask task;
    private final int index;
    private final float weight;

    ItemProgressListener(EditorTask task, int index, float weight) {
        this.task = task;
        this.index = index;
        this.weight = weight;
    }

    @Override
    public final void onProgressDelta(float newProgress, float oldProgress) {
        float progressDelta = newProgress - oldProgress;
        float oldProgress2 = 0.0f;
        Float p = (Float)this.task.makeVideoProgress.get(this.index);
        if (p != null) {
            oldProgress2 = p.floatValue();
        }
        // A missing entry starts from 0. For example, a 5-second delta with weight 20 adds 0.25.
        this.task.makeVideoProgress.put(this.index, oldProgress2 + (progressDelta / this.weight));
        this.task.reportProgress();
    }
}
