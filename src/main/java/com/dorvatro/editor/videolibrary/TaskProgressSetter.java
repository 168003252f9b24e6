/*
 * Sets the task's extra movie progress to the given value, then has the task report progress.
 */
package com.dorvatro.editor.videolibrary;

public class TaskProgressSetter {
    final EditorTask task;

    TaskProgressSetter(EditorTask task) {
        this.task = task;
    }

    public void setProgress(float extraMovieProgress) {
        this.task.extraMovieProgress = extraMovieProgress;
        this.task.reportProgress();
    }
}
