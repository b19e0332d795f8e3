package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

public class EmergencyAddress implements Parcelable
{
    public String road;
    public String houseNumber;
    public String city;
    public String state;
    public String zipCode;
    public String name;
    public String houseNumExt;
    public String streetDir;
    public String addressAdditional;
    public String streetNameSuffix;
    public String comments;
    public String streetDirSuffix;
    public String locationId;
    public boolean isDefault;

    public static final Parcelable.Creator CREATOR = new EmergencyAddressCreator();

    public EmergencyAddress()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order EmergencyAddressCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(road);
        out.writeString(houseNumber);
        out.writeString(city);
        out.writeString(state);
        out.writeString(zipCode);
        out.writeString(name);
        out.writeString(houseNumExt);
        out.writeString(streetDir);
        out.writeString(addressAdditional);
        out.writeString(streetNameSuffix);
        out.writeString(comments);
        out.writeString(streetDirSuffix);
        out.writeString(locationId);
        out.writeString(isDefault ? "1" : "0");
    }
}
