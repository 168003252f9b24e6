/*
 * VideoPlayer registers this receiver for ACTION_SCREEN_OFF. Clearing screenOn stops onPause from
 * saving state and stops onStart from resuming playback.
 */
package com.dorvatro.editor.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenOffReceiver extends BroadcastReceiver {
    private VideoPlayer player;

    ScreenOffReceiver(final VideoPlayer aPlayer) {
        player = aPlayer;
    }

    @Override
    public final void onReceive(final Context aContext, final Intent aIntent) {
        player.screenOn = false;
    }
}
