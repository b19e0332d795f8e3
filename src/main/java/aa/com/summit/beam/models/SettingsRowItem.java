package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A generic settings row that can be passed between components as a Parcelable.
 */
public class SettingsRowItem implements Parcelable{

    public String settingName;
    public String settingImage;
    public String settingTitle;
    public String settingKey;
    public String settingSummary;
    public String settingType;

    public int sortOrder = -1;
    public boolean enabled;
    public ArrayList items;
    public int rowId = -1;
    public String settingGroup;
    public String settingTag;

    public SettingsRowItem() {

    }

    /**
     * The read order must mirror writeToParcel exactly. enabled and rowId are not parcelled and
     * fall back to their defaults.
     */
    protected SettingsRowItem(Parcel in) {
        settingName = in.readString();
        settingImage = in.readString();
        settingTitle = in.readString();
        settingSummary = in.readString();
        settingKey = in.readString();
        sortOrder = in.readInt();
        settingType = in.readString();
        settingGroup = in.readString();
        settingTag = in.readString();
        items = new ArrayList();
        // Elements are loaded with the Integer class loader, so items is expected to hold types
        // that loader resolves.
        in.readList(items, Integer.class.getClassLoader());
    }

    public static final Creator CREATOR = new SettingsRowItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(settingName);
        parcel.writeString(settingImage);
        parcel.writeString(settingTitle);
        parcel.writeString(settingSummary);
        parcel.writeString(settingKey);
        parcel.writeInt(sortOrder);
        parcel.writeString(settingType);
        parcel.writeString(settingGroup);
        parcel.writeString(settingTag);
        parcel.writeList(items);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("[SettingsRowItem: ");
        sb.append("settingName=");
        sb.append(this.settingName);
        sb.append(", ");
        sb.append("settingImage=");
        sb.append(this.settingImage);
        sb.append("]");
        return sb.toString();
    }
}
