/*
 * Carries a whiteboard brush across processes as a Parcelable, as two ints, color then width,
 * which CREATOR reads back in that sequence.
 */
package oblafen.whiteboard;

import android.os.Parcel;
import android.os.Parcelable;

public class WhiteboardBrush implements Parcelable
{
    public int color;
    public int width;

    public static final Parcelable.Creator CREATOR = new WhiteboardBrushCreator();

    public WhiteboardBrush()
    {
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the order WhiteboardBrushCreator reads them.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(color);
        out.writeInt(width);
    }
}
