/*
 * Parcelable creator used as QuickResponseSettingsRowItem's CREATOR; the raw Creator methods
 * delegate to typed helpers that call the Parcel constructor or allocate a typed array.
 */
package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

final class QuickResponseCreator implements  Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createRowItem(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newRowItemArray(i);
    }

    public QuickResponseSettingsRowItem createRowItem(Parcel parcel) {
        return new QuickResponseSettingsRowItem(parcel);
    }

    public QuickResponseSettingsRowItem[] newRowItemArray(int size) {
        return new QuickResponseSettingsRowItem[size];
    }
}
