/*
 * Parcelable display settings for the undo bar: an icon resource id, a title resource id, a
 * background resource id and a duration. The public constructors fill icon and title, and
 * optionally duration. The parcel constructor and writeToParcel carry all four fields in one fixed
 * order, and equals compares all four.
 */
package com.dorvatro.editor.undobar;

import android.os.Parcel;
import android.os.Parcelable;

public class UndoBarStyle implements Parcelable {

    public static final Parcelable.Creator CREATOR = new UndoBarStyleCreator();

    int iconRes;
    int titleRes;
    /**
     * Neither public constructor sets this, so it stays 0 unless it is restored from a parcel.
     */
    int bgRes;
    /**
     * Stays 5000 unless the three-argument constructor or a parcel supplies another value.
     */
    long duration = 5000L;

    public UndoBarStyle(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    /**
     * Reads in exactly the order writeToParcel writes: iconRes, titleRes, bgRes, then duration.
     * Changing one side without the other corrupts restored styles.
     */
    UndoBarStyle(Parcel parcel) {
        this.iconRes = parcel.readInt();
        this.titleRes = parcel.readInt();
        this.bgRes = parcel.readInt();
        this.duration = parcel.readLong();
    }

    public UndoBarStyle(int iconRes, int titleRes, long duration) {
        this(iconRes, titleRes);
        this.duration = duration;
    }

    @Override
	public int describeContents() {
        return 0;
    }

    @Override
	public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof UndoBarStyle)) {
            return false;
        }
        UndoBarStyle other = (UndoBarStyle) o;
        if (this.bgRes != other.bgRes) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (this.iconRes != other.iconRes) {
            return false;
        }
        if (this.titleRes != other.titleRes) {
            return false;
        }
        return true;
    }

    @Override
	public void writeToParcel(Parcel parcel, @SuppressWarnings("unused") int flags) {
        parcel.writeInt(this.iconRes);
        parcel.writeInt(this.titleRes);
        parcel.writeInt(this.bgRes);
        parcel.writeLong(this.duration);
    }

    @Override
	public String toString() {
        return "UndoBarStyle{iconRes=" + iconRes + ", titleRes=" + titleRes
                + ", bgRes=" + bgRes + ", duration=" + duration
                + ", inAnimation=" + null
                + ", outAnimation=" + null + "}";
    }

}
