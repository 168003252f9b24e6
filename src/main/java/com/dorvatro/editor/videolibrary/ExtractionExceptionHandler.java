package com.dorvatro.editor.videolibrary;

import android.util.Log;

import com.dorvatro.editor.common.AcraLogger;

/**
 * Marks the whole task as failed when any extraction thread dies.
 */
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
        AcraLogger acraLogger = this.task.customDataLogger;
        int i = this.index;
        // The key includes the thread index, so each thread's trace is kept under its own entry.
        acraLogger.putCustomData("extractionThread" + i, "Exception: " + EditorTask.stackTraceToString(throwable));
        this.task.result = EditorTask.Result.UNKNOWN_ERROR;
        this.task.recordError(throwable);
    }
}
