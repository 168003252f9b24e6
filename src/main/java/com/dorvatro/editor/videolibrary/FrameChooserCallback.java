/*
 * Forwards a task's outcome to the chooser. A plain result clears the editor task, then shows a
 * reversing error; a result with status launches the video chooser first, then clears it.
 */
package com.dorvatro.editor.videolibrary;

public class FrameChooserCallback {
    final FrameChooser chooser;

    FrameChooserCallback(FrameChooser chooser) {
        this.chooser = chooser;
    }

    public void onResult(Object msg) {
        FrameChooser.clearEditorTask();
        this.chooser.showReversingError(msg);
    }

    public void onResultWithStatus(String path, boolean finished, Object msg) {
        this.chooser.launchVideoChooser(path, finished);
        FrameChooser.clearEditorTask();
    }
}
