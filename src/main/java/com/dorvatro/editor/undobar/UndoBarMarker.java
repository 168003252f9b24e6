package com.dorvatro.editor.undobar;

import android.os.Parcelable;

/**
 * Told when the user clicks undo, with the undo token of the message shown.
 */
public interface UndoBarMarker {

	void onUndo(Parcelable token);
}
