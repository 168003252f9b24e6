/*
 * Starts an AsyncTask so that, on Honeycomb and later, it runs on the shared thread pool instead
 * of the serial default executor.
 */
package com.dorvatro.editor.common;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskHelper {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void executeAsyncTaskParallel(AsyncTask task, Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
