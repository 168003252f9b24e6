/*
 * Touch handler on the player's anchor frame that hides the controller if it is showing and shows
 * it otherwise.
 */
package com.dorvatro.editor.videolibrary;

import android.view.MotionEvent;
import android.view.View;

final class PlayerTouchListener implements View.OnTouchListener {
    private VideoPlayer player;

    PlayerTouchListener(final VideoPlayer aPlayer) {
        player = aPlayer;
    }

    @Override
    public final boolean onTouch(final View aV, final MotionEvent aEvent) {
        if (player.controller.isShowing()) {
            player.controller.hide();
        } else {
            player.controller.show();
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }
}
