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
        // Runs openUrl with the stored address.
        editor.openUrl(url);
    }
}
