package com.dorvatro.editor.videolibrary;

public interface PathCallback {
    /**
     * Called with the path the user chose.
     */
    void onPathChosen(String path);
}
