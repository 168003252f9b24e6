/*
 * Immutable record of one job: its path, mode, frame count and FFmpeg execution. The frame dumper
 * passed to the constructor is not stored.
 */
package com.dorvatro.editor.videolibrary;

public final class ProcessingJob {
    public final int frameCount;
    public final FFmpegExecution execution;
    public final String path;
    public final int mode;

    public ProcessingJob(BatchFrameDumper frameDumper, String path, int mode, int frameCount, FFmpegExecution execution) {
        this.path = path;
        this.mode = mode;
        this.frameCount = frameCount;
        this.execution = execution;
    }
}
