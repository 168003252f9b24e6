package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reaches the package-level UndoBarStyle constructor, which passes the parcel on to the private
 * one.
 */
final class UndoBarStyleCreator implements Parcelable.Creator {

    UndoBarStyleCreator() { }

    @Override
	public final Object createFromParcel(Parcel parcel) {
        return new UndoBarStyle(parcel, (byte) 0);
    }

    @Override
	public final Object[] newArray(int size) {
        return new UndoBarStyle[size];
    }
}
