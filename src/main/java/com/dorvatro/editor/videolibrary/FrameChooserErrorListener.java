/*
 * Handles preview playback errors for FrameChooser: every error is logged, but only one that
 * arrives before the video is prepared ends the activity with a validation error.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;

final class FrameChooserErrorListener implements MediaPlayer.OnErrorListener {
	private FrameChooser frameChooser;

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// Error before playback started: end this activity
		android.util.Log.e("FrameChooser", "VideoView error: what=" + what + ", extra=" + extra + ", ignore=" + frameChooser.videoPrepared);
		if (!frameChooser.videoPrepared) {
			frameChooser.showValidationErrorAndFinish();
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener.
		return true;
	}

	FrameChooserErrorListener(FrameChooser frameChooser) {
		super();
		this.frameChooser = frameChooser;
	}

}
