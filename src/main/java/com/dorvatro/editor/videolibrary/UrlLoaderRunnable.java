package com.dorvatro.editor.videolibrary;

final class UrlLoaderRunnable implements Runnable {
    private VideoEditor editor;

    /** The video path to open. */
    private final String videoPath;

    UrlLoaderRunnable(final VideoEditor videoEditor, final String videoPath) {
        editor = videoEditor;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        // Opens the frame chooser with the stored video path.
        editor.openFrameChooser(videoPath);
    }
}
