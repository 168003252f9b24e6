package com.facebook.a;

import android.content.Context;
import android.media.MediaPlayer;

import com.dorvatro.editor.reversevideo.R;

/**
 * The background music of the app's screens: one looping player shared by them.
 */
public final class a {

	private static MediaPlayer player;

	/**
	 * Starts the looping music, or resumes it where it was paused.
	 */
	public static synchronized void a(Context context) {
		if (player == null) {
			// The application context keeps this static player from holding an activity.
			player = MediaPlayer.create(context.getApplicationContext(), R.raw.main_music);
			// null when the music cannot be opened: the screens stay silent
			if (player == null) {
				return;
			}
			player.setLooping(true);
		}
		if (!player.isPlaying()) {
			player.start();
		}
	}

	/**
	 * Pauses the music.
	 */
	public static synchronized void b() {
		// Does nothing before a start or after c().
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Releases the player; the next start creates it again.
	 */
	public static synchronized void c() {
		if (player != null) {
			// After release the player cannot be reused, so the field is cleared.
			player.release();
			player = null;
		}
	}
}
