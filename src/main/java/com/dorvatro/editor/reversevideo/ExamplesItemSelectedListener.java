/*
 * Shows the selected example's name in the activity's name view, and clears it when an ad or
 * nothing is selected.
 */
package com.dorvatro.editor.reversevideo;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the name of the selected example.
 */
final class ExamplesItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    private ExamplesActivity activity;
    private Context context;

    ExamplesItemSelectedListener(ExamplesActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The position belongs to the parent's adapter, which may hold ads between the examples,
        // so the item is looked up there.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ExampleEntry)
        {
            activity.nameView.setText(((ExampleEntry)item).getName());
        }
        else
        {
            // An ad is selected
            activity.nameView.setText("");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        activity.nameView.setText("");
    }
}
