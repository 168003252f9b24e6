/*
 * Callback pair for a task's progress messages and percentages and for its final TaskResult.
 */
package com.dorvatro.editor.key;

public interface TaskListener {

    void onTaskProgress(String message, Integer percentage);

    void onTaskFinished(TaskResult result);
}
