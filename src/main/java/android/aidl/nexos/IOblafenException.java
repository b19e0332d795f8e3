/*
 * Carries an OblafenException's id and message across Binder as a Parcelable, and rebuilds a new
 * OblafenException from them with throwOblafenException.
 */
package android.aidl.nexos;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.OblafenException;

public class IOblafenException
  implements Parcelable
{
  public int describeContents()
  {
    return 0;
  }

  public int exceptionId;
  public String message;

  public IOblafenException(OblafenException nex)
  {
    this.exceptionId = nex.getExceptionId();
    this.message = nex.getMessage();
  }

  public IOblafenException()
  {
  }

  public void throwOblafenException() throws OblafenException
  {
    throw new OblafenException(this.exceptionId, this.message);
  }

  /**
   * Writes the id and then the message; the creator must read them back in this same order.
   */
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(this.exceptionId);
    out.writeString(this.message);
  }

  public static final Parcelable.Creator<IOblafenException> CREATOR = new IOblafenExceptionCreator();
}
