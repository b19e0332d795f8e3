package oblafen;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A street address registered for emergency calls. country is set by the app and the provisioning
 * data; it is not part of the parcel that EmergencyAddressCreator reads.
 */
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
    /**
     * country is not written to the parcel, so it comes through a parcel round trip unset.
     */
    public String country;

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
        // The order must match EmergencyAddressCreator; country is left out.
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
        // isDefault goes into the parcel as the string "1" or "0", not as a boolean.
        out.writeString(isDefault ? "1" : "0");
    }

    /**
     * First line of the address as the lists show it: house number, its extension, street
     * direction, road and street suffix, skipping the empty parts.
     */
    public String getTitle()
    {
        // For example, "12", null, "N", "Main", "St" and null give "12 N Main St".
        return join(" ", houseNumber, houseNumExt, streetDir, road, streetNameSuffix, streetDirSuffix);
    }

    /**
     * Second line: "city, state zipCode", skipping the empty parts.
     */
    public String getBody()
    {
        // For example, "Springfield", "IL" and "62701" give "Springfield, IL 62701". Without a
        // city this gives "IL 62701", and with no parts at all it gives "".
        String stateZip = join(" ", state, zipCode);
        return join(", ", city, stateZip);
    }

    /**
     * True when a part that an emergency address needs (house number, road, city, state, zip code)
     * is empty.
     */
    public boolean isInvalid()
    {
        // Only null or "" counts as empty; a string of spaces counts as present.
        return TextUtils.isEmpty(houseNumber) || TextUtils.isEmpty(road) || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(state) || TextUtils.isEmpty(zipCode);
    }

    /**
     * Casts the elements of an intent's parcelable array; null gives null.
     */
    public static EmergencyAddress[] fromParcelables(Parcelable[] parcelables)
    {
        if (parcelables == null)
        {
            return null;
        }
        EmergencyAddress[] addresses = new EmergencyAddress[parcelables.length];
        for (int i = 0; i < parcelables.length; i++)
        {
            // An element of another type throws ClassCastException, and null elements stay null.
            addresses[i] = (EmergencyAddress) parcelables[i];
        }
        return addresses;
    }

    private static String join(String separator, String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : parts)
        {
            // Null and "" parts are skipped with no separator, so no doubled separators appear.
            if (!TextUtils.isEmpty(part))
            {
                if (sb.length() > 0)
                {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
