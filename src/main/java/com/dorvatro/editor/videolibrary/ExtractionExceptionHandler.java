/*
 * Handles an uncaught exception on an extraction thread by logging it and storing its stack trace
 * in the task's custom data under extractionThread plus the thread index, so index 2 gives
 * extractionThread2. It then sets the task result to an unknown error and records the throwable.
 */
package com.dorvatro.editor.videolibrary;

import android.util.Log;

final class ExtractionExceptionHandler implements Thread.UncaughtExceptionHandler {
    private EditorTask task;
    private final int index;

    ExtractionExceptionHandler(EditorTask task, int index) {
        this.task = task;
        this.index = index;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("EditorTask", "Thread exception", throwable);
        this.task.customDataLogger.putCustomData("extractionThread" + this.index, "Exception: " + EditorTask.stackTraceToString(throwable));
        this.task.result = EditorTask.Result.UNKNOWN_ERROR;
        this.task.recordError(throwable);
    }
}
