/*
 * Parcelable creator for SettingsHierarchyItem: createFromParcel delegates to its Parcel
 * constructor and newArray allocates a typed array of the requested size.
 */
package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

final class SettingsHierarchyItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createHierarchyItem(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newHierarchyItemArray(i);
    }

    public SettingsHierarchyItem createHierarchyItem(Parcel parcel) {
        return new SettingsHierarchyItem(parcel);
    }

    public SettingsHierarchyItem[] newHierarchyItemArray(int size) {
        return new SettingsHierarchyItem[size];
    }
}
