/*
 * Holds the app-wide settings and carries them across Android Parcels. Unparceling reads the
 * fields in the same order writeToParcel writes them: name, the kiosk byte, then the three dates
 * as epoch milliseconds. It routes them through an AppConfigObjectBuilder bound to this instance,
 * which records each field name so checkAllFieldsSet can confirm that all five arrived.
 */
package de.evmero.epaper.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.evmero.epaper.config.errors.ConfigException;

import java.util.Date;

public class AppConfigObject implements Parcelable {
    /**
     * Human readable name of the app.
     */
    public String name;

    /**
     * True, if the app should launch in kiosk mode.
     */
    public boolean kiosk;

    /**
     * Date of app creation
     */
    public Date created;

    /**
     * Date of the last modification of the app.
     */
    public Date modified;

    /**
     * Date of the last update performed.
     */
    public Date lastUpdate;

    /**
     * Creates an empty object; used by the AppConfigObjectBuilder.
     */
    AppConfigObject() {
    }

    private AppConfigObject(Parcel in) {
        AppConfigObjectBuilder builder = new AppConfigObjectBuilder(this);

        try {
            builder
                .setName(in.readString());

            byte kiosk = in.readByte();
            long createdTime = in.readLong();
            long modifiedTime = in.readLong();
            long lastUpdateTime = in.readLong();

            builder.setKiosk(kiosk == 1);

            // Dates have no builder setter, so they go straight into the shared config and are
            // marked by name; with name and kiosk these make up the five fields the builder
            // counts.
            builder.config.created = new Date(createdTime);
            builder.markFieldSet("created");
            builder.config.modified = new Date(modifiedTime);
            builder.markFieldSet("modified");
            builder.config.lastUpdate = new Date(lastUpdateTime);
            builder.markFieldSet("lastUpdate");

            builder.checkAllFieldsSet();
        } catch (ConfigException e) {
            // A failure is only logged, and the object is still returned with whatever fields were
            // filled so far.
            Log.e("AppConfigObject", "Could no unparcel AppConfigObject: " + e, e);
        }
    }

    AppConfigObject(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format("%s - %b", name, kiosk);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);

        // kiosk travels as a single byte, 1 or 0, and the reader treats only 1 as true.
        out.writeByte((byte) (kiosk ? 1 : 0));

        // All three dates must be non-null here, since getTime is called on each of them.
        out.writeLong(created.getTime());
        out.writeLong(modified.getTime());
        out.writeLong(lastUpdate.getTime());
    }

    public static final Parcelable.Creator CREATOR = new AppConfigObjectCreator();
}
