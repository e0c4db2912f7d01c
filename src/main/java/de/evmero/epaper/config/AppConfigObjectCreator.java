/*
 * Android's Parcelable factory for AppConfigObject, which rebuilds one object through its
 * package-private Parcel constructor and allocates typed arrays.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

final class AppConfigObjectCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new AppConfigObject(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AppConfigObject[size];
	}

}
