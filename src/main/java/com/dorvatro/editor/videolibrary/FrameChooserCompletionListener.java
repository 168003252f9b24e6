/*
 * Loops the preview: when playback completes, the VideoView seeks back to the start and plays
 * again.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class FrameChooserCompletionListener implements MediaPlayer.OnCompletionListener {
	private final VideoView videoView;

	@Override
	public final void onCompletion(MediaPlayer mp) {
		videoView.seekTo(0);
		videoView.start();
	}

	FrameChooserCompletionListener(FrameChooser frameChooser, VideoView videoView) {
		super();
		this.videoView = videoView;
	}

}
