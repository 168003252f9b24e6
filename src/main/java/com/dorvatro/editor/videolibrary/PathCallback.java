package com.dorvatro.editor.videolibrary;

public interface PathCallback {
    /**
     * Called with each line that the process writes to its error output.
     */
    void onOutputLine(String line);
}
