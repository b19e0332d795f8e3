/*
 * Parcelable creator for Uri objects. The first string goes to the Uri constructor, and the
 * remaining fields are read in a fixed order.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;

final class UriCreator implements Parcelable.Creator {
   public Object createFromParcel(Parcel parcel) {
      return this.readUri(parcel);
   }

   public Object[] newArray(int size) {
      return this.newUriArray(size);
   }

   public Uri readUri(Parcel parcel) {
      Uri uri = new Uri(parcel.readString());
      uri.buddyUID = parcel.readString();
      uri.displayName = parcel.readString();
      uri.type = parcel.readInt();
      uri.serviceCaps = parcel.readInt();
      // These are read with readLong, so the writer must write longs here, or every later value
      // shifts.
      uri.serviceCapsTimestamp = parcel.readLong();
      uri.extra = parcel.readInt();
      uri.contactId = parcel.readLong();
      uri.lookupKey = parcel.readString();
      return uri;
   }

   public Uri[] newUriArray(int size) {
      return new Uri[size];
   }
}
