/*
 * Carries one TasCDIVRule across processes as a Parcelable: an integer rule code, a target string
 * and a rule id. They are flattened as an int followed by two strings.
 */
package oblafen.mmtel;

import android.os.Parcel;
import android.os.Parcelable;

public class TasCDIVRule implements Parcelable
{
    public int rule;
    public String target;
    public String ruleId;

    public static final Parcelable.Creator CREATOR = new CDIVRuleCreator();

    public TasCDIVRule()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order CDIVRuleCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(rule);
        out.writeString(target);
        out.writeString(ruleId);
    }
}
