/*
 * Media player error listener that marks every error as handled by returning true; the
 * constructor's chooser is not stored.
 */
package com.dorvatro.editor.videolibrary;

import android.media.MediaPlayer;

final class ErrorSuppressingListener implements MediaPlayer.OnErrorListener {
    ErrorSuppressingListener(FrameChooser chooser) {
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
