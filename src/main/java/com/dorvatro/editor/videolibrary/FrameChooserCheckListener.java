/*
 * Click listener that starts the chooser's reverse operation only when FrameChooser reports no
 * editor running, so clicks during a run do nothing.
 */
package com.dorvatro.editor.videolibrary;

import android.view.View;

final class FrameChooserCheckListener implements View.OnClickListener {
	private FrameChooser chooser;

	FrameChooserCheckListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(
			@SuppressWarnings("unused") View view) {
        if (!FrameChooser.isEditorRunning()) {
            this.chooser.startReverse();
        }
	}

}
