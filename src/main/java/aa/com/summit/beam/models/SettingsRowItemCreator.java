/*
 * Parcelable creator behind SettingsRowItem.CREATOR; rebuilds a row through its Parcel constructor
 * and allocates typed SettingsRowItem arrays for newArray.
 */
package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsRowItemCreator implements  Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSettingsRowItem(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newSettingsRowItemArray(i);
    }

    public SettingsRowItem createSettingsRowItem(Parcel parcel) {
        return new SettingsRowItem(parcel);
    }

    public SettingsRowItem[]newSettingsRowItemArray(int size) {
        return new SettingsRowItem[size];
    }
}
