package com.dorvatro.editor.videolibrary;

import android.graphics.Point;

/**
 * Carries the arguments of one processPart call so it can run on its own thread.
 */
final class FrameExtractionTask implements Runnable {
    private EditorTask task;
    private final int index;
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final Point point;
    private final float scale;

    FrameExtractionTask(EditorTask editorTask, int i, float f, float f2, float f3, float f4, Point point, float f5) {
        this.task = editorTask;
        this.index = i;
        this.left = f;
        this.top = f2;
        this.right = f3;
        this.bottom = f4;
        this.point = point;
        this.scale = f5;
    }

    @Override
    public final void run() {
        EditorTask editorTask = this.task;
        int i = this.index;
        float f = this.left;
        float f2 = this.top;
        float f3 = this.right;
        float f4 = this.bottom;
        // Only the index, left, top, point and scale are passed on. Right and bottom are read but
        // unused.
        editorTask.processPart(i, f, f2, this.point, this.scale);
    }
}
