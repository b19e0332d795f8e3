/*
 * Builds LocationShareInfo objects and arrays for LocationShareInfo.CREATOR when they are read
 * from a Parcel.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationShareInfoCreator implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel in) {
    return readLocationShareInfo(in);
  }
  
  @Override
  public Object[] newArray(int size) {
    return createLocationShareInfoArray(size);
  }

  /**
   * Reads in the order writeToParcel writes, the same as LocationShareInfo.readFromParcel, but
   * into a fresh object.
   */
  public LocationShareInfo readLocationShareInfo(Parcel in) 
  {
    LocationShareInfo info = new LocationShareInfo();
    info.remoteUri = in.readString();
    info.place = in.readString();
    info.lat = in.readDouble();
    info.lng = in.readDouble();
    info.accuracy = in.readDouble();
    info.shareId = in.readString();
    return info;
  }
  
  public LocationShareInfo[] createLocationShareInfoArray(int size) 
  {
    return new LocationShareInfo[size]; 
  }
}
