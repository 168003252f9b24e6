/*
 * Reads elapsed time from FFmpeg progress lines and passes each new position, with the previous
 * one, to a listener. The previous position starts at 0 and is updated after every report, so the
 * listener can take the difference as a delta.
 */
package com.dorvatro.editor.videolibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegProgressParser {
    private final ProgressDeltaListener listener;
    private float lastPosition;

    FFmpegProgressParser(ProgressDeltaListener listener) {
        this.listener = listener;
        this.lastPosition = 0.0f;
    }

    public void parseLine(String line) {
        if (line.startsWith("frame") || line.startsWith("size")) {
            // The time field must have whitespace before it and after the hundredths to match.
            Matcher m = Pattern.compile("\\stime\\s*\\=\\s*(\\d+):(\\d\\d):(\\d\\d)\\.(\\d\\d)\\s").matcher(line);
            if (m.find()) {
                // For " time=00:01:05.50 " this gives 0*3600 + 1*60 + 5 + 50/100 = 65.5 seconds.
                float newPosition = ((float) ((Integer.parseInt(m.group(1)) * 3600) + (Integer.parseInt(m.group(2)) * 60) + Integer.parseInt(m.group(3)))) + (((float) Integer.parseInt(m.group(4))) / 100.0f);
                this.listener.onProgressDelta(newPosition, this.lastPosition);
                this.lastPosition = newPosition;
            }
        }
    }
}
