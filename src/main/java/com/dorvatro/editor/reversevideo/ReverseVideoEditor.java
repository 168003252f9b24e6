package com.dorvatro.editor.reversevideo;

import com.dorvatro.editor.videolibrary.ActionClickListener;
import com.dorvatro.editor.videolibrary.VideoEditor;

/**
 * The launcher: the main screen of the reverse video editor.
 */
public class ReverseVideoEditor extends VideoEditor
{
    /**
     * The options row: examples, about, then the mute option of the editor.
     */
    @Override
    protected void refreshOptions()
    {
        // The row shows options in the order they are added: examples, about, then the base
        // class's options.
        addOption(R.drawable.main_examples, R.string.main_examples)
            .setOnClickListener(new ExamplesLaunchClickListener(this));
        addOption(R.drawable.main_about, R.string.main_about)
            .setOnClickListener(new ActionClickListener(this));
        super.refreshOptions();
    }
}
