package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One message for the undo bar: its text, the style of its button and how long it stays, the
 * token of what can be undone, and whether it shows and hides without animation.
 */
public class UndoBarController$Message implements Parcelable {

	/**
	 * The creator rebuilds a message by reading the fields back in the order writeToParcel
	 * writes them.
	 */
	public static final Parcelable.Creator CREATOR = new UndoBarMessageCreator();

	final UndoBarStyle style;
	final CharSequence message;
	final Parcelable undoToken;
	final boolean immediate;

	public UndoBarController$Message(UndoBarStyle style, CharSequence message, Parcelable undoToken,
			boolean immediate) {
		this.style = style;
		this.message = message;
		this.undoToken = undoToken;
		this.immediate = immediate;
	}

	private UndoBarController$Message(Parcel parcel) {
		this.style = parcel.readParcelable(UndoBarStyle.class.getClassLoader());
		this.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
		this.undoToken = parcel.readParcelable(UndoBarController$Message.class.getClassLoader());
		this.immediate = parcel.readInt() == 1;
	}

	// used by UndoBarMessageCreator, which cannot reach the private constructor
	UndoBarController$Message(Parcel parcel, byte unused) {
		this(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeParcelable(this.style, flags);
		TextUtils.writeToParcel(this.message, parcel, flags);
		parcel.writeParcelable(this.undoToken, flags);
		parcel.writeInt(this.immediate ? 1 : 0);
	}
}
