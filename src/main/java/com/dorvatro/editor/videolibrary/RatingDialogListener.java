/*
 * Rating callback that sets the editor's rate-dialog hide flag when the rating is above 3, that is
 * 4 or more; lower ratings and the alreadyRated argument change nothing.
 */
package com.dorvatro.editor.videolibrary;

import com.dorvatro.editor.rating.OnRateListener;

final class RatingDialogListener implements OnRateListener {
    /** the associated editor instance. */
    private VideoEditor editor;

    /**
     * Constructor.
     * 
     * @param videoEditor VideoEditor instance.
     */
    RatingDialogListener(final VideoEditor videoEditor) {
        editor = videoEditor;
    }

    @Override
    public void onRate(final int value, final boolean alreadyRated) {
        if (value > 3) {
            editor.setRateDialogHideFlag(true);
        }
    }
}
