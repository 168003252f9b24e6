package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a style from a parcel through its package-level constructor.
 */
final class UndoBarStyleCreator implements Parcelable.Creator {

    UndoBarStyleCreator() { }

    @Override
	public final Object createFromParcel(Parcel parcel) {
        return new UndoBarStyle(parcel);
    }

    @Override
	public final Object[] newArray(int size) {
        return new UndoBarStyle[size];
    }
}
