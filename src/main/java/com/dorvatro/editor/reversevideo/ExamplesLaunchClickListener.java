package com.dorvatro.editor.reversevideo;

import android.content.Intent;
import android.view.View;

/**
 * Opens the examples screen from the editor.
 */
final class ExamplesLaunchClickListener implements View.OnClickListener
{
    /**
     * The main editor activity.
     */
    private ReverseVideoEditor editor;
    
    /**
     * Creates ExamplesLaunchClickListener with given editor activity.
     */
    ExamplesLaunchClickListener(ReverseVideoEditor editor)
    {
        this.editor = editor;
    }
    
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(editor.getApplicationContext(), ExamplesActivity.class);
        // The music keeps playing while the examples are shown.
        editor.startActivityKeepMusic(intent, true);
    }
}
