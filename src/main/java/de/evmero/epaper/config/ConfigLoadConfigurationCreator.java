/*
 * Parcelable factory for ConfigLoadConfiguration, which rebuilds one object from a Parcel through
 * its package-private constructor and allocates correctly typed arrays.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigLoadConfigurationCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new ConfigLoadConfiguration(in, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ConfigLoadConfiguration[size];
	}
}
