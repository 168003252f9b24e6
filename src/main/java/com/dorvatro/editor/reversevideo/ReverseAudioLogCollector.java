/*
 * Each line passed to onOutputLine is appended to the StringBuilder the caller supplied, so the
 * caller reads the gathered lines from its own builder.
 */
package com.dorvatro.editor.reversevideo;

import com.dorvatro.editor.videolibrary.PathCallback;

/**
 * Collects sox's stderr lines for the task's report.
 */
final class ReverseAudioLogCollector implements PathCallback {
    private ReverseEditorTask task;
    private final StringBuilder log;

    ReverseAudioLogCollector(ReverseEditorTask task, StringBuilder log) {
        this.task = task;
        this.log = log;
    }

    @Override
    public final void onOutputLine(String line) {
        // A newline follows each line, so consecutive lines stay separate in the log.
        this.log.append(line).append("\n");
    }
}
