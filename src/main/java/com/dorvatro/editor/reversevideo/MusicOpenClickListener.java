package com.dorvatro.editor.reversevideo;

import android.view.View;

/**
 * The music button of the options dialog: opens the music dialog.
 */
final class MusicOpenClickListener implements View.OnClickListener
{
    private ReverseFrameChooser chooser;

    MusicOpenClickListener(ReverseFrameChooser chooser)
    {
        this.chooser = chooser;
    }

    @Override
    public void onClick(View view)
    {
        // Each click starts a new listing task; loadMusic stops the previous task's preview first.
        chooser.loadMusic();
    }
}
