/*
 * Parcelable.Creator that rebuilds EPaperObject instances from a Parcel and makes arrays of them.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

final class EPaperCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new EPaperObject(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EPaperObject[size];
	}
}
