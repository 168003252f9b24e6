/*
 * Drains a child process's error stream on the thread that runs it, passing each line to an
 * optional PathCallback until the stream ends. An IOException stops the reading and is logged, and
 * the reader is closed in every case.
 */
package com.dorvatro.editor.videolibrary;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class ProcessErrorReader implements Runnable {

    private final PathCallback outputListener;

    private final Process process;

    ProcessErrorReader(Process process, PathCallback outputListener) {
        this.process = process;
        this.outputListener = outputListener;
    }

    @Override
    public final void run() {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getErrorStream()));
        try {
            String line;
            // readLine blocks until a line arrives and returns null only at end of stream.
            while ((line = reader.readLine()) != null) {
                // Lines are read and dropped even with no listener, so the error pipe keeps
                // draining.
                if (outputListener != null)
                    outputListener.onOutputLine(line);
            }
        } catch (IOException e) {
            Log.e("SoxManager", "Exception while reading from error stream: ", e);
        } finally {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        }
    }
}
