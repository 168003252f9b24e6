/*
 * Records a playback error on the VideoPlayer, which PlayerCompletionListener checks before it
 * shows the interstitial ad.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    private VideoPlayer player;

    PlayerErrorListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(final MediaPlayer aMp, final int aWhat, final int aExtra) {
        player.hasError = true;
        // Returning false leaves the error unhandled, so the platform's default error handling
        // still runs.
        return false;
    }
}
