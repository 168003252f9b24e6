/*
 * Outcome of a task, holding a success flag and a result object that stays null until setResult is
 * called; KeyTaskListener reads both.
 */
package com.dorvatro.editor.key;

public final class TaskResult {

    private boolean valid;
    private boolean success;
    private Object result;

    public TaskResult(boolean valid, boolean success, String message) {
        this.valid = true;
        this.success = success;
    }

    public final boolean isValid() {
        return valid;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final Object getResult() {
        return result;
    }

    public final void setResult(Object result) {
        this.result = result;
    }
}
