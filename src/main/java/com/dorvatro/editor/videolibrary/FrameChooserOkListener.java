package com.dorvatro.editor.videolibrary;

import android.content.DialogInterface;

/**
 * Runs the editor when the dialog's OK button is pressed, whichever button index is reported.
 */
final class FrameChooserOkListener implements DialogInterface.OnClickListener {
	private FrameChooser chooser;

	FrameChooserOkListener(FrameChooser chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int which) {
        this.chooser.runEditor();
	}
}
