/*
 * Dialog click listener that does nothing; the constructor's activity argument is discarded.
 */
package com.dorvatro.editor.key;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(KeyActivity activity) {
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
