/*
 * Parcelable creator that rebuilds UndoBarController.Message objects from a parcel and allocates
 * typed Message arrays.
 */
package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;

final class UndoBarMessageCreator implements Parcelable.Creator {

    @Override
	public final Object createFromParcel(Parcel parcel) {
        return new UndoBarController.Message(parcel);
    }

    @Override
	public final Object[] newArray(int size) {
        return new UndoBarController.Message[size];
    }
}
