package oblafen.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of the version (licence) check: its result ("ok", "upgrade-optional", or a refusal),
 * the reason, the newer version and where to get it.
 */
public class ClientVersion implements Parcelable
{
    private static final String RESULT_OK = "ok";
    private static final String RESULT_UPGRADE_OPTIONAL = "upgrade-optional";

    public String reason;
    public String result;
    public String url;
    public String newVersion;

    public static final Parcelable.Creator CREATOR = new ClientVersionCreator();

    public ClientVersion()
    {
    }

    /**
     * True when this version may run: the check answered "ok", or only suggested an upgrade.
     */
    public boolean isValid()
    {
        // equalsIgnoreCase with a null result is false, so a missing result counts as a refusal.
        // "OK" and "Upgrade-Optional" pass; any other value fails.
        return RESULT_OK.equalsIgnoreCase(result) || RESULT_UPGRADE_OPTIONAL.equalsIgnoreCase(result);
    }

    /**
     * 0: all fields are strings, no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order ClientVersionCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(reason);
        out.writeString(result);
        out.writeString(url);
        out.writeString(newVersion);
    }
}
