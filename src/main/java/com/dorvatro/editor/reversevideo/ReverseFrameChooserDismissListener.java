/*
 * Stops any music preview started from the music dialog when that dialog closes, using the static
 * loadingMusicTask of ReverseFrameChooser; nothing happens when no task exists.
 */
package com.dorvatro.editor.reversevideo;

import android.content.DialogInterface;

final class ReverseFrameChooserDismissListener implements DialogInterface.OnDismissListener
{
    /**
     * Creates ReverseFrameChooserDismissListener with given chooser activity.
     */
    ReverseFrameChooserDismissListener(ReverseFrameChooser chooser)
    {
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (ReverseFrameChooser.loadingMusicTask != null)
        {
        	ReverseFrameChooser.loadingMusicTask.stopAudio();
        }
    }
}
