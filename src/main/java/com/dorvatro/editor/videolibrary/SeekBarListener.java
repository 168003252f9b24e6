/*
 * Seek bar handler for the controller. Touching the bar shows the controls for an hour and stops
 * the periodic refresh, and moving it by hand seeks the player in proportion. Releasing it
 * restores the 3000 ms timeout and restarts the refresh loop by sending message 2 to the
 * controller's handler.
 */
package com.dorvatro.editor.videolibrary;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private VideoControllerView controller;

    SeekBarListener(final VideoControllerView aController) {
        controller = aController;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar aBar) {
        // Remove indefinitely any timers updating the controls so that they
        // don't
        // fight us.
        controller.show(3600000);
        controller.dragging = true;
        // Removing pending message 2 ends the self-rescheduling refresh, and dragging being true
        // keeps ControllerHandler from scheduling it again while the finger is down.
        controller.handler.removeMessages(2);
    }

    @Override
    public final void onProgressChanged(final SeekBar aBar, final int aProgress,
            final boolean aFromUser) {
        if (controller.player == null) {
            return;
        }
        if (!aFromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        // Progress is read as thousandths of the duration; e.g. a 240000 ms video at progress 250
        // seeks to 240000 * 250 / 1000 = 60000 ms, and the long cast keeps the product from
        // overflowing int.
        long newPosition = ((long) controller.player.getDuration() * aProgress) / 1000L;
        controller.player.seekTo((int) newPosition);
        if (controller.currentTimeView != null) {
            controller.currentTimeView.setText(controller.stringForTime((int) newPosition));
        }
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar aBar) {
        controller.dragging = false;
        controller.updateProgress();
        controller.updatePlayPauseButton();
        controller.show(3000);
        controller.handler.sendEmptyMessage(2);
    }
}
