package com.dorvatro.editor.videolibrary;

final class UrlLoaderRunnable implements Runnable {
    private VideoEditor editor;

    /** The url to load. */
    private final String url;

    UrlLoaderRunnable(final VideoEditor videoEditor, final String page) {
        editor = videoEditor;
        url = page;
    }

    @Override
    public void run() {
        // Opens the frame chooser with the stored video path.
        editor.openFrameChooser(url);
    }
}
