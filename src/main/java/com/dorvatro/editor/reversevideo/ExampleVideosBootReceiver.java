package com.dorvatro.editor.reversevideo;

import com.dorvatro.editor.content.AbstractContentBootReceiver;
import com.dorvatro.editor.content.ContentHelper;

/**
 * Boot broadcast receiver for the example videos content. 
 */
public class ExampleVideosBootReceiver extends AbstractContentBootReceiver
{
    /**
     * A new helper is made on each call, and it holds no state of its own beyond preferences.
     */
    @Override
    public final ContentHelper getContentHelper()
    {
        return new ExampleVideosContentHelper();
    }
}
