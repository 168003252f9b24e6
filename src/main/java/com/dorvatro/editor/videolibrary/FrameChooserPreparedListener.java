/*
 * Runs once the preview is ready: it sets videoPrepared, which FrameChooserErrorListener reads,
 * mutes the player, starts and then pauses it, and seeks to the frame time FrameChooser holds.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;

final class FrameChooserPreparedListener implements MediaPlayer.OnPreparedListener{
	private FrameChooser frameChooser;

	@Override
	public final void onPrepared(MediaPlayer mp) {
		frameChooser.videoPrepared = true;
		mp.setVolume(0, 0);
		frameChooser.videoView.start();
		frameChooser.videoView.pause();
		frameChooser.seekPreviewTo(frameChooser.showedFrameTimeMs);		
	}

	FrameChooserPreparedListener(FrameChooser frameChooser) {
		this.frameChooser = frameChooser;
	}

}
