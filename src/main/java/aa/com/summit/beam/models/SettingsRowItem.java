package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A generic settings row that can be passed between components as a Parcelable.
 */
public class SettingsRowItem implements Parcelable{

    public String title;
    public String iconType;
    public String custom;
    public String preferenceKey;
    public String switchDefault;
    public String choiceKey;

    public int type = -1;
    public boolean enabled;
    public ArrayList choiceOptions;
    public int infoDialog = -1;
    public String checkKey;
    public String subMenuId;
    /** Set for rows only one kind of device shows. */
    public boolean hidden;
    /** What an info-dialog row shows, and the preference a value row stores. */
    public String message;
    public boolean cancelable;
    public String valueKey;
    public String value;

    public SettingsRowItem() {

    }

    /**
     * The read order must mirror writeToParcel exactly. enabled and infoDialog are not parcelled and
     * fall back to their defaults.
     */
    protected SettingsRowItem(Parcel in) {
        title = in.readString();
        iconType = in.readString();
        custom = in.readString();
        switchDefault = in.readString();
        preferenceKey = in.readString();
        type = in.readInt();
        choiceKey = in.readString();
        checkKey = in.readString();
        subMenuId = in.readString();
        choiceOptions = new ArrayList();
        // Elements are loaded with the Integer class loader, so choiceOptions is expected to hold types
        // that loader resolves.
        in.readList(choiceOptions, Integer.class.getClassLoader());
    }

    public static final Creator CREATOR = new SettingsRowItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(iconType);
        parcel.writeString(custom);
        parcel.writeString(switchDefault);
        parcel.writeString(preferenceKey);
        parcel.writeInt(type);
        parcel.writeString(choiceKey);
        parcel.writeString(checkKey);
        parcel.writeString(subMenuId);
        parcel.writeList(choiceOptions);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("[SettingsRowItem: ");
        sb.append("title=");
        sb.append(this.title);
        sb.append(", ");
        sb.append("iconType=");
        sb.append(this.iconType);
        sb.append("]");
        return sb.toString();
    }
}
