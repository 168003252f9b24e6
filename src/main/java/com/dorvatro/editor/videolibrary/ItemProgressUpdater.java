/*
 * Stores one item's extraction progress under its index as itemProgress divided by totalProgress,
 * then has the task report progress; 3 of 12 stores 0.25.
 */
package com.dorvatro.editor.videolibrary;

public class ItemProgressUpdater {
    final EditorTask task;
    private final int index;

    ItemProgressUpdater(EditorTask task, int index) {
        this.task = task;
        this.index = index;
    }

    public void updateItemProgress(float itemProgress, float totalProgress) {
        task.extractProgress.put(this.index, itemProgress / totalProgress);
        task.reportProgress();
    }
}
