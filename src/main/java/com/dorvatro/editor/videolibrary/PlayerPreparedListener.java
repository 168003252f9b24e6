/*
 * Once the video is prepared, fits the video view to the native video size. It then connects the
 * controller to the player and anchors it to the player's anchor frame.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private VideoPlayer player;

    PlayerPreparedListener(final VideoPlayer aPlayer) {
        player = aPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player.adjustVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());

        player.controller.setMediaPlayer(player);
        player.controller.setAnchorView(player.anchorView);
    }
}
