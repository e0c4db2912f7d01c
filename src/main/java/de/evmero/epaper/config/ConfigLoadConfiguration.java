package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigLoadConfiguration implements Parcelable {
	public int loadMode;
	public String source;
	
	/**
     * Creates a Config load configuration
	 * 
	 * @param loadMode
	 * @param source
	 */
	public ConfigLoadConfiguration(int loadMode, String source) {
		super();
		this.loadMode = loadMode;
		this.source = source;
	}

	/**
     * Recreates an ConfigLoadConfiguration from Parcel data
     *
     * @param in the Parcel containing the configuration.
     */
	private ConfigLoadConfiguration(Parcel in) {
		this.source = in.readString();
		
		// The parcel stores 1 for stream mode and 0 otherwise; any value other than 1 comes back
		// as STRING_MODE.
		int tempLoadMode = in.readInt();
		
		if (tempLoadMode == 1) {
			loadMode = LoadMode.STREAM_MODE;
		} else {
			loadMode = LoadMode.STRING_MODE;
		}
	}

	ConfigLoadConfiguration(Parcel in, byte unused) {
		this(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the source, then the mode flag, in the order the Parcel constructor reads them.
		dest.writeString(source);

		if (loadMode == LoadMode.STREAM_MODE) {
		  dest.writeInt(1);
		} else {
		  dest.writeInt(0);			
		}
	}

	public static final Parcelable.Creator CREATOR = new ConfigLoadConfigurationCreator();
}
