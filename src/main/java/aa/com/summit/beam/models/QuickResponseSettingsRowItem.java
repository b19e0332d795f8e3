/*
 * Settings row for one quick response, adding an id, a view mode, the response text, a save action
 * and a new-item flag to SettingsRowItem, and parcelled through its own CREATOR.
 */
package aa.com.summit.beam.models;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickResponseSettingsRowItem extends SettingsRowItem implements Parcelable {
    public int id;
    public String mode;
    /** The response text. */
    public String text;
    /** What saving the row does: "edit" an existing response or "add" a new one. */
    public String action;
    public boolean isNew;

    /**
     * An id of -1 marks a response not yet stored.
     */
    public QuickResponseSettingsRowItem() {
        action = "edit";
        mode = "VIEW_MODE";
        id = -1;
    }

    /**
     * Implicitly runs SettingsRowItem's no-arg constructor, so inherited fields keep their
     * defaults, and text and action stay null in a copy read from a parcel.
     */
    protected QuickResponseSettingsRowItem(Parcel in) {
        id = in.readInt();
        mode = in.readString();
        isNew = in.readInt() != 0;
    }

    public static final Creator CREATOR = new QuickResponseCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only id, mode and isNew are written, in the same order the Parcel constructor reads
        // them; isNew goes as 1 or 0.
        parcel.writeInt(id);
        parcel.writeString(mode);
        parcel.writeInt(isNew ? 1 : 0);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("QuickResponseSettingsRowItem: ");
        sb.append("[settingName=");
        sb.append(this.title);
        sb.append(", ");
        sb.append("id=");
        sb.append(this.id);
        sb.append(", ");
        sb.append("mode=");
        sb.append(this.mode);
        sb.append(", ");
        sb.append("isNew=");
        sb.append(this.isNew);
        sb.append("]");
        return sb.toString();
    }
}
