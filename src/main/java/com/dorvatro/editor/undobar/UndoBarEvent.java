package com.dorvatro.editor.undobar;

import android.os.Parcelable;

/**
 * Also told when the bar hides after its time; the hide task checks the listener against it.
 */
public interface UndoBarEvent extends UndoBarMarker {

	void onHide(Parcelable token);
}
