/*
 * Parcelable creator that rebuilds EndUserConfirmation from three strings and two ints, and
 * allocates EndUserConfirmation arrays.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class EndUserConfirmationCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return this.readEndUserConfirmation(parcel);
   }

   public Object[] newArray(int size) {
      return this.newEndUserConfirmationArray(size);
   }

   public EndUserConfirmation readEndUserConfirmation(Parcel parcel) {
      // Java evaluates constructor arguments left to right, so the reads follow the Parcel's
      // order: three strings, then two ints.
      return new EndUserConfirmation(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt());
   }

   public EndUserConfirmation[] newEndUserConfirmationArray(int size) {
      return new EndUserConfirmation[size];
   }
}
