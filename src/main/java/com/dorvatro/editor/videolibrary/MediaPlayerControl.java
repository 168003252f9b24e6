package com.dorvatro.editor.videolibrary;

/**
 * What the controller view asks of its media source: playback, position, and the share and delete
 * actions of its buttons.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    /**
     * Milliseconds, like getCurrentPosition; the controller shows both with stringForTime.
     */
    int getDuration();

    int getCurrentPosition();

    void seekTo(int aPosition);

    boolean isPlaying();

    /**
     * 0..100; the controller multiplies it by ten for its 0..1000 bar.
     */
    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void showDeleteDialog();

    void shareVideo();
}
