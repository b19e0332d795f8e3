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
    * Reads displayName, then stateStr, uri, expires, myself, sipInstance and lastEvent. The writer
    * must use the same order, because a Parcel stores values without field names.
    */
   public RegInfoContact readRegInfoContact(Parcel parcel) {
      RegInfoContact contact = new RegInfoContact();
      contact.displayName = parcel.readString();
      contact.state = parcel.readString();
      contact.uri = parcel.readString();
      contact.expires = parcel.readInt();
      contact.myself = parcel.readInt() == 1;
      contact.sipInstance = parcel.readString();
      contact.lastEvent = parcel.readString();
      return contact;
   }

   public RegInfoContact[] newRegInfoContactArray(int size) {
      return new RegInfoContact[size];
   }
}
