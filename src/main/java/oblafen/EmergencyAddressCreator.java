/*
 * Rebuilds EmergencyAddress objects from a Parcel for Android's Parcelable mechanism.
 * createFromParcel reads thirteen address strings in a fixed order and then one flag string, and
 * newArray allocates typed arrays.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class EmergencyAddressCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return this.readEmergencyAddress(parcel);
   }

   public Object[] newArray(int size) {
      return this.newEmergencyAddressArray(size);
   }

   /**
    * The read order must match the writer's exactly, because a Parcel stores values without names.
    * Inserting or moving one read shifts every later field, and the flag then ends up in the wrong
    * place.
    */
   public EmergencyAddress readEmergencyAddress(Parcel parcel) {
      EmergencyAddress address = new EmergencyAddress();
      address.road = parcel.readString();
      address.houseNumber = parcel.readString();
      address.city = parcel.readString();
      address.state = parcel.readString();
      address.zipCode = parcel.readString();
      address.name = parcel.readString();
      address.houseNumExt = parcel.readString();
      address.streetDir = parcel.readString();
      address.addressAdditional = parcel.readString();
      address.streetNameSuffix = parcel.readString();
      address.comments = parcel.readString();
      address.streetDirSuffix = parcel.readString();
      address.locationId = parcel.readString();
      // the default flag is written as the string "1"
      String defaultFlag = parcel.readString();
      boolean isDefault = false;
      // Any other value, including null or "0", leaves isDefault false. Calling equals on the
      // literal "1" keeps a null string from throwing a NullPointerException.
      if("1".equals(defaultFlag)) {
         isDefault = true;
      }

      address.isDefault = isDefault;
      return address;
   }

   public EmergencyAddress[] newEmergencyAddressArray(int size) {
      return new EmergencyAddress[size];
   }
}
