/*
 * Broadcast receiver that clears the chooser's wasScreenOn flag on every intent it receives,
 * ignoring the context and the intent's contents.
 */
package com.dorvatro.editor.videolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ChooserStopReceiver extends BroadcastReceiver {
    private FrameChooser chooser;

    ChooserStopReceiver(FrameChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.chooser.wasScreenOn = false;
    }
}
