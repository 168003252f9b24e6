package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of an undo bar: the message on show when the screen was saved, or null, so a
 * recreated screen shows it again.
 */
public class UndoBarController$UndoBar extends View.BaseSavedState {

	public static final Parcelable.Creator CREATOR = new UndoBarBarCreator();

	final UndoBarController$Message message;

	UndoBarController$UndoBar(Parcelable superState, UndoBarController$Message message) {
		super(superState);
		this.message = message;
	}

	private UndoBarController$UndoBar(Parcel parcel) {
		super(parcel);
		this.message = parcel.readParcelable(UndoBarController$Message.class.getClassLoader());
	}

	// used by UndoBarBarCreator, which cannot reach the private constructor
	UndoBarController$UndoBar(Parcel parcel, byte unused) {
		this(parcel);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(this.message, flags);
	}
}
