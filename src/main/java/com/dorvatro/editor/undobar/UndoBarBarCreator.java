/*
 * Parcelable creator that rebuilds UndoBarController.UndoBar objects from a parcel through their
 * parcel constructor and allocates typed UndoBar arrays.
 */
package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;

final class UndoBarBarCreator implements Parcelable.Creator {

    UndoBarBarCreator() {
    }

    @Override
	public final Object createFromParcel(Parcel parcel) {
        return new UndoBarController.UndoBar(parcel);
    }

    @Override
	public final Object[] newArray(int size) {
        return new UndoBarController.UndoBar[size];
    }
}
