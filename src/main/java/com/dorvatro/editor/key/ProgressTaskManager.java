package com.dorvatro.editor.key;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * Managing task with progress
 */
public final class ProgressTaskManager implements TaskListener {

    /**
     * Reset to false on each runTask call; while true, progress updates are ignored.
     */
    private boolean cancelled;
    /**
     * Progress dialog
     */
    ProgressDialog progressDialog;
    /**
     * Activity which ownes this task
     */
    Activity ownerActivity;
    /**
     * Listener for callback
     */
    private TaskListener listener;
    /**
     * Current managed task
     */
    private ManagedTask task;

    /**
     * Task manager
     * @param activity owner activity
     * @param listener listener for callback
     */
    private ProgressTaskManager(Activity activity, TaskListener listener, int max, boolean cancelable) {
        this.listener = listener;
        this.ownerActivity = activity;
        // A spinner that cannot be cancelled by the user; the max and cancelable parameters are
        // not used.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("");
    }

    /**
     * Manages task with progress between 0 and 100
     * @param callingActivity owner of manager
     */
    public ProgressTaskManager(Activity callingActivity, TaskListener listener) {
        this(callingActivity, listener, 100, true);
    }

    /**
     * Executes task: shows progress message and hides it when done
     * @param task task to run
     */
    public final void runTask(ManagedTask task) {
        this.task = task;
        this.cancelled = false;
        // The listener is set before execution so no early progress or finish report is lost.
        task.setListener(this);
        task.execute2();
    }

    @Override
    public final void onTaskFinished(TaskResult result) {
        // The progress is reset after dismissal so the dialog starts from zero the next time it
        // shows.
        progressDialog.dismiss();
        progressDialog.setProgress(0);
        // Task is cleared only after the listener returns, so hasTask stays true during the
        // callback.
        listener.onTaskFinished(result);
        task = null;
    }

    @Override
    public final void onTaskProgress(String message, Integer percentage) {
        if (!cancelled) {
            if (message != null) {
                progressDialog.setMessage(message);
            }
            if (percentage != null) {
                progressDialog.setProgress(percentage);
            }
            // The dialog is first shown on the first progress report, and always on the UI thread.
            if (!progressDialog.isShowing()) {
                try {
                    ownerActivity.runOnUiThread(new ShowDialogRunnable(this));
                } catch (Throwable t) {
                    Log.e("TaskManager", "Cannot show ProgressDialog: " + t.getMessage());
                }
            }
        }
    }

    public final void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Detaches this manager from the current task and returns the task
     */
    public final Object cancel() {
        // The task is returned but not stopped; it just stops reporting to this manager.
        if (task != null) {
            task.setListener(null);
        }
        return task;
    }

    /**
     * Reattaches a running task, for example after the owner is recreated; null detaches nothing.
     */
    public final void setTask(ManagedTask task) {
        this.task = task;
        if (task != null) {
            task.setListener(this);
        }
    }

    public final boolean hasTask() {
        return task != null;
    }
}
