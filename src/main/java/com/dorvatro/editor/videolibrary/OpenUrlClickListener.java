package com.dorvatro.editor.videolibrary;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * opens the given url when clicked, if an activity can handle it.
 * 
 */
final class OpenUrlClickListener implements View.OnClickListener {
    /** the associated editor. */
    private VideoEditor editor;

    /** The url to open. */
    private final String url;

    /**
     * Constructor.
     * 
     * @param videoEditor the associated editor
     * @param myUrl the url to open
     */
    OpenUrlClickListener(final VideoEditor videoEditor, final String myUrl) {
        editor = videoEditor;
        url = myUrl;
    }

    @Override
    public void onClick(final View v) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The link is opened only if some activity can handle it, so there is no error when none
        // exists.
        if (editor.getPackageManager().queryIntentActivities(webIntent, 0).size() > 0) {
            editor.startActivity(webIntent);
        }
    }
}
