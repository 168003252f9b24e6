package com.dorvatro.editor.videolibrary;

import android.graphics.Point;

/**
 * Carries the arguments of one processPart call so it can run on its own thread.
 */
final class FrameExtractionTask implements Runnable {
    private EditorTask task;
    private final int thread;
    private final float starting;
    private final float part;
    private final float startPerc;
    private final float endPerc;
    private final Point size;
    private final float videoDuration;

    FrameExtractionTask(EditorTask task, int thread, float starting, float part, float startPerc, float endPerc, Point size, float videoDuration) {
        this.task = task;
        this.thread = thread;
        this.starting = starting;
        this.part = part;
        this.startPerc = startPerc;
        this.endPerc = endPerc;
        this.size = size;
        this.videoDuration = videoDuration;
    }

    @Override
    public final void run() {
        // Only the thread, starting, part, size and video duration are passed on. The start and end
        // of the whole range are kept but unused.
        this.task.processPart(this.thread, this.starting, this.part, this.size, this.videoDuration);
    }
}
