/*
 * Supplies content code with the ConfigDataManager held by the running application object.
 */
package com.dorvatro.editor.reversevideo;

import android.app.Application;

import com.dorvatro.editor.common.ConfigDataManager;
import com.dorvatro.editor.content.IContentDataManagerFactory;

/**
 * A wrapper for creating example video managers.
 */
public class ExampleVideosManagerFactory implements IContentDataManagerFactory
{
    /**
     * Version for serialization.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public final ConfigDataManager createConfigManager(Application app)
    {
        // The app must be a ReverseApp; any other Application subclass makes this cast throw
        // ClassCastException.
        ReverseApp application = (ReverseApp)app;
        return application.getConfigDataManager();
    }
}
