package com.dorvatro.editor.reversevideo;

import com.dorvatro.editor.content.AbstractContentWifiReceiver;
import com.dorvatro.editor.content.ContentHelper;

/**
 * Wifi broadcast receiver for the example videos content. 
 */
public class ExampleVideosWifiReceiver extends AbstractContentWifiReceiver
{
    /**
     * A fresh helper is made per call, as in the boot receiver.
     */
    @Override
    public final ContentHelper getContentHelper()
    {
        return new ExampleVideosContentHelper();
    }
}
