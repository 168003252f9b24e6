/*
 * Dialog click handler that finishes the FrameChooser it was built with, whichever button was
 * pressed.
 */
package com.dorvatro.editor.videolibrary;

import android.content.DialogInterface;

final class FrameChooserCloseListener implements DialogInterface.OnClickListener {
	private FrameChooser frameChooser;

	public final void onClick(DialogInterface dialog, int which) {
		frameChooser.finish();
	}

	FrameChooserCloseListener(FrameChooser frameChooser) {
		super();
		this.frameChooser = frameChooser;
	}

}
