/*
 * Forwards the start button's press to the chooser's onOptionsChosen, which keeps the options
 * chosen in the dialog and then starts; the dialog and button index are ignored.
 */
package com.dorvatro.editor.reversevideo;

import android.content.DialogInterface;

/**
 * The start button of the options dialog.
 */
final class ReverseFrameChooserStartListener implements DialogInterface.OnClickListener
{
    private ReverseFrameChooser chooser;

    ReverseFrameChooserStartListener(ReverseFrameChooser chooser)
    {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        chooser.onOptionsChosen();
    }
}
