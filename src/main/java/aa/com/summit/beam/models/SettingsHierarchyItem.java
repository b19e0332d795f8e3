package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the settings hierarchy (res/xml/aa_settings_hierarchy): its title, the key (the
 * resource name that selects its screen), and its depth.
 */
public class SettingsHierarchyItem implements Parcelable {

    public String title;
    public String key;
    public int level;

    public SettingsHierarchyItem() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected SettingsHierarchyItem(Parcel in) {
        title = in.readString();
        key = in.readString();
        level = in.readInt();
    }

    /** Two items are the same screen when their keys are equal. */
    public boolean matches(SettingsHierarchyItem other) {
        // A null key never matches, not even another null key, so an item without a key is never
        // taken for any screen.
        return other != null && key != null && key.equals(other.key);
    }

    public static final Creator CREATOR = new SettingsHierarchyItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must stay the same as the Parcel constructor's reads; swapping two writes
        // would put the title into key.
        parcel.writeString(title);
        parcel.writeString(key);
        parcel.writeInt(level);
    }
}
