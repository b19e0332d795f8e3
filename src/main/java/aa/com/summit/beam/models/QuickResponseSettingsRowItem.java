package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings row for a quick response. Only its own three fields are parcelled.
 */
public class QuickResponseSettingsRowItem extends SettingsRowItem implements Parcelable {
    public int databaseId;
    public String mode;
    public boolean isAdding;

    /**
     * A databaseId of -1 marks a response not yet stored.
     */
    public QuickResponseSettingsRowItem() {
        settingImage = "edit";
        mode = "VIEW_MODE";
        databaseId = -1;
    }

    /**
     * The read order must match writeToParcel: int, string, int as boolean. The superclass fields
     * are not restored.
     */
    protected QuickResponseSettingsRowItem(Parcel in) {
        databaseId = in.readInt();
        mode = in.readString();
        isAdding = in.readInt() != 0;
    }

    public static final Creator CREATOR = new QuickResponseCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(databaseId);
        parcel.writeString(mode);
        parcel.writeInt(isAdding ? 1 : 0);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("QuickResponseSettingsRowItem: ");
        sb.append("[settingName=");
        sb.append(this.settingName);
        sb.append(", ");
        sb.append("databaseId=");
        sb.append(this.databaseId);
        sb.append(", ");
        sb.append("mode=");
        sb.append(this.mode);
        sb.append(", ");
        sb.append("isAdding=");
        sb.append(this.isAdding);
        sb.append("]");
        return sb.toString();
    }
}
