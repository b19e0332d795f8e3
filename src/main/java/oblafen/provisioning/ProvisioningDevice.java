/*
 * A provisioned device with an id, name, type and reference, carried between components as a
 * Parcel whose string order writeToParcel fixes and CREATOR reads back.
 */
package oblafen.provisioning;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvisioningDevice implements Parcelable
{
    public String id;
    public String name;
    public String type;
    public String reference;

    public static final Parcelable.Creator CREATOR = new ProvisioningDeviceCreator();

    public ProvisioningDevice()
    {
    }

    /**
     * Sets only id and name; type and reference stay null until assigned, and writeString writes a
     * null string as null.
     */
    public ProvisioningDevice(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order ProvisioningDeviceCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(id);
        out.writeString(name);
        out.writeString(type);
        out.writeString(reference);
    }
}
