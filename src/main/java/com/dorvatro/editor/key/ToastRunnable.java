/*
 * Runnable that shows its message as a long toast through the activity's application context. It
 * does no thread switching itself, so the caller picks the thread that runs it.
 */
package com.dorvatro.editor.key;

import android.widget.Toast;

/**
 * Shows toast
 */
final class ToastRunnable implements Runnable {

    private KeyActivity activity;
    private final String message;

    ToastRunnable(KeyActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public final void run() {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
