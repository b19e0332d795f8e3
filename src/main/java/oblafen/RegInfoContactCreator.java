package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class RegInfoContactCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return this.readRegInfoContact(parcel);
   }

   public Object[] newArray(int size) {
      return this.newRegInfoContactArray(size);
   }

   /**
    * Reads displayName, then stateStr. The writer must use the same order, because a Parcel stores
    * values without field names.
    */
   public RegInfoContact readRegInfoContact(Parcel parcel) {
      RegInfoContact contact = new RegInfoContact();
      contact.displayName = parcel.readString();
      contact.state = parcel.readString();
      return contact;
   }

   public RegInfoContact[] newRegInfoContactArray(int size) {
      return new RegInfoContact[size];
   }
}
