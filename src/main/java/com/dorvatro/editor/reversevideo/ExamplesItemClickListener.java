package com.dorvatro.editor.reversevideo;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Plays the tapped example.
 */
final class ExamplesItemClickListener implements AdapterView.OnItemClickListener
{
    private ExamplesActivity activity;

    ExamplesItemClickListener(ExamplesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item comes from the parent's adapter, so it may be something other than an
        // ExampleEntry; only entries are played.
        Object item = parent.getItemAtPosition(position);
        // Ads in the gallery are no examples
        if (item instanceof ExampleEntry && !activity.playExampleVideo((ExampleEntry)item))
        {
            // Without the player app, fall back as if the player came back without success
            activity.onActivityResult(4213, Activity.RESULT_CANCELED, null);
        }
    }
}
