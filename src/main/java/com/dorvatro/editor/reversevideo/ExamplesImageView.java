/*
 * ExamplesActivity.recycleImages searches the gallery for this ImageView type and, on destroy,
 * recycles its bitmap and clears its drawable.
 */
package com.dorvatro.editor.reversevideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with bitmap for examples gallery.
 */
public class ExamplesImageView extends ImageView
{
    public ExamplesImageView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public ExamplesImageView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public ExamplesImageView(Context context) 
    {
        super(context);
    }
}
