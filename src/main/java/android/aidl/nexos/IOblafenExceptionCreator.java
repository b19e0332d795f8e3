/*
 * Rebuilds an IOblafenException from a parcel by reading the int id then the string message,
 * matching the order writeToParcel writes them.
 */
package android.aidl.nexos;

import android.os.Parcel;
import android.os.Parcelable;

final class IOblafenExceptionCreator
  implements Parcelable.Creator<IOblafenException>
{
  public IOblafenException createFromParcel(Parcel in)
  {
    IOblafenException nex = new IOblafenException();
    nex.exceptionId = in.readInt();
    nex.message = in.readString();
    return nex;
  }

  public IOblafenException[] newArray(int size)
  {
    return new IOblafenException[size];
  }
}
