package com.dorvatro.editor.videolibrary;

/**
 * Accumulates FFmpeg time deltas into one item's make-video progress, as a fraction of total.
 */
final class ItemProgressListener implements ProgressDeltaListener {
    private EditorTask task;
    private final int index;
    private final float total;

    ItemProgressListener(EditorTask task, int index, float total) {
        this.task = task;
        this.index = index;
        this.total = total;
    }

    @Override
    public final void onProgressDelta(float newProgress, float oldProgress) {
        float progressDelta = newProgress - oldProgress;
        float itemProgress = 0.0f;
        Float p = (Float)this.task.makeVideoProgress.get(this.index);
        if (p != null) {
            itemProgress = p.floatValue();
        }
        // A missing entry starts from 0. For example, a 5-second delta with total 20 adds 0.25.
        this.task.makeVideoProgress.put(this.index, itemProgress + (progressDelta / this.total));
        this.task.reportProgress();
    }
}
