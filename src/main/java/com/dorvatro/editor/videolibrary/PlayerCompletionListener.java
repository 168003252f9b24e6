/*
 * Completion handler that marks the player as completed and shows the controls with timeout 0. It
 * also shows the interstitial ad if one is loaded and no playback error was recorded.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private VideoPlayer player;

    PlayerCompletionListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.playbackCompleted = true;
        player.controller.show(0);
        if (!player.adShowed && !player.hasError && player.interstitialAd != null && player.interstitialAd.isAdLoaded()) {
            // The flag is set before showing, so a later completion, for example after a replay,
            // does not show the ad again.
            player.adShowed = true;
            player.interstitialAd.show();
        }
    }
}
