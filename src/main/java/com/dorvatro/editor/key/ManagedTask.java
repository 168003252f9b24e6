/*
 * Task that ProgressTaskManager gives a listener, then starts with execute2.
 */
package com.dorvatro.editor.key;

public interface ManagedTask {

    void execute2();

    void setListener(TaskListener listener);
}
