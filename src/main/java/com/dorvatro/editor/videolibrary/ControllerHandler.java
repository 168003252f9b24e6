/*
 * Message handler for a VideoControllerView: message 1 hides the controls, and message 2 refreshes
 * the progress display and, while playing, schedules itself again. The view is held through a weak
 * reference, and messages are dropped once it is gone or has no player.
 */
package com.dorvatro.editor.videolibrary;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ControllerHandler extends Handler {
    private final WeakReference viewRef;

    ControllerHandler(VideoControllerView aView) {
        viewRef = new WeakReference(aView);
    }

    @Override
    public final void handleMessage(final Message aMsg) {
        int pos;
        VideoControllerView view = (VideoControllerView) viewRef.get();
        if (view == null || view.player == null) {
            return;
        }

        switch (aMsg.what) {
        case 1:
            view.hide();
            break;
        case 2:
            pos = view.updateProgress();
            if (!view.dragging && view.showing && view.player.isPlaying()) {
                Message msg = obtainMessage(2);
                // Waits until the next whole second of playback; e.g. at 3400 ms it waits 1000 -
                // 400 = 600 ms.
                sendMessageDelayed(msg, 1000 - (pos % 1000));
            }
            break;
        }
    }
}
