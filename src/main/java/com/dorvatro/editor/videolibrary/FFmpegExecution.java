/*
 * Holds one FFmpeg run: its command, log, running time and exit code, plus a result and an untyped
 * data object that can both be set after construction. toString prints all six fields inside
 * braces, separated by " ; ".
 */
package com.dorvatro.editor.videolibrary;

import java.util.Arrays;
import java.util.List;

public final class FFmpegExecution {
    private List command;
    public final String log;
    public final float runningTime;
    public final int exitCode;
    FFmpegManager.FFmpegResult result;
    /**
     * Arbitrary payload attached by callers; null until setData is called.
     */
    Object data;

    /**
     * With this constructor the result starts as null.
     */
    public FFmpegExecution(List<String> command, String log, float time, int exitCode) {
        this(command, log, time, exitCode, null);
    }

    public FFmpegExecution(List<String> command, String log, float time, int exitCode, FFmpegManager.FFmpegResult result) {
        this.command = command;
        this.log = log;
        this.runningTime = time;
        this.exitCode = exitCode;
        this.result = result;
    }

    public final FFmpegManager.FFmpegResult getResult() {
        return this.result;
    }

    public final void setResult(FFmpegManager.FFmpegResult result) {
        this.result = result;
    }

    public final Object getData() {
        return this.data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder();
        s.append("{");
        // The command must be non-null here, because toArray is called on it.
        s.append("command=").append(Arrays.toString(this.command.toArray())).append(" ; ");
        s.append("log=").append(this.log).append(" ; ");
        s.append("runningTime=").append(this.runningTime).append(" ; ");
        s.append("exitCode=").append(this.exitCode).append(" ; ");
        s.append("result=").append(this.result).append(" ; ");
        s.append("data=").append(this.data);
        s.append("}");
        return s.toString();
    }
}
