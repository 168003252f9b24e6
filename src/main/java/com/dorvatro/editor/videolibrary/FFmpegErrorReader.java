/*
 * Drains a process's error stream line by line, feeding each line to an optional progress parser
 * and appending it with a newline to a builder shared with the caller. Reading stops at end of
 * stream or on an IO error, which is logged, and the reader is closed in either case.
 */
package com.dorvatro.editor.videolibrary;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class FFmpegErrorReader implements Runnable {
    private final Process process;
    private final FFmpegProgressParser parser;
    private final StringBuilder output;

    FFmpegErrorReader(Process process, FFmpegProgressParser parser, StringBuilder output) {
        this.process = process;
        this.parser = parser;
        this.output = output;
    }

    @Override
    public final void run() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // A null parser still collects the output but tracks no progress.
                if (this.parser != null) {
                    this.parser.parseLine(line);
                }
                // The line terminator is stripped by readLine, so a newline is added back to keep
                // lines apart in the log.
                this.output.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.e("FFmpegManager", "Exception while reading from error stream: ", e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        }
    }
}
