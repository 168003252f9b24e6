/*
 * Collects string key-value pairs in a synchronized map. On sendReport it copies them into ACRA's
 * error reporter under a fixed prefix, then sends the throwable as a silent report.
 * setMaxCustomDataLength can shorten long values to their head and tail. dumpCustomLogs writes the
 * same pairs to a file instead.
 */
package com.dorvatro.editor.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;

public class AcraLogger {

	private final String customDataPrefix;
	/**
	 * Single calls go through the synchronized wrapper, but iterating it must also hold its lock,
	 * as both loops below do.
	 */
	private final Map customLogs = Collections.synchronizedMap(new HashMap());
    private int maxCustomDataStartLength = 0;
    private int maxCustomDataEndLength = 0;
	
	public AcraLogger(String customDataPrefix) {
		this.customDataPrefix = customDataPrefix;
	}

    public void setMaxCustomDataLength(int maxCustomDataStartLength, int maxCustomDataEndLength) {
        this.maxCustomDataStartLength = maxCustomDataStartLength;
        this.maxCustomDataEndLength = maxCustomDataEndLength;
    }

    public void putCustomData(String key, String value) {
		customLogs.put(key, value);
	}
	
	public void putCustomData(String key, Object value) {
		putCustomData(key, String.valueOf(value));
	}
	
	public void clearCustomData() {
		customLogs.clear();
	}
	
	public void sendReport(Throwable exception) {
		synchronized (customLogs) { 
		for (Iterator iterator = customLogs.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
            String value = (String) entry.getValue();
            // Values are shortened only when both limits are positive. With start 3 and end 2, the
            // 8-character value abcdefgh becomes abc ...... gh.
            if (maxCustomDataStartLength > 0 && maxCustomDataEndLength > 0
                && value.length() > maxCustomDataStartLength + maxCustomDataEndLength) {
                value = value.substring(0, maxCustomDataStartLength) + " ...... " +
                    value.substring(value.length() - maxCustomDataEndLength, value.length());
            }
            ACRA.getErrorReporter().putCustomData(customDataPrefix + (String) entry.getKey(),
                    value);
        }
		}
		ACRA.getErrorReporter().handleSilentException(exception);
	}
	
    public boolean dumpCustomLogs(File file) {
        boolean rc = true;
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            synchronized (customLogs) {
                for (Iterator iterator = customLogs.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Writes one key=value line per entry. The method returns false if opening or
                    // writing the file fails, and a failure on close is ignored.
                    writer.write(entry.getKey() + "=" + (String) entry.getValue() + "\n");
                }
            }
            writer.flush();
        } catch (IOException e) {
            rc = false;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
                // close failures are ignored
            }
        }
        return rc;
    }
}
