/*
 * Parcelable record for one line: its index, uri, appearance state, call id and network display
 * name. CREATOR rebuilds it from a parcel written by writeToParcel. The APPEARANCE_ constants
 * define values 0 to 9, but nothing here checks that appearanceState is one of them.
 */
package android.aidl.oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class IBroadworksLine implements Parcelable {
	public static final int APPEARANCE_NOT_SET = 0;
	public static final int APPEARANCE_IDLE = 1;
	public static final int APPEARANCE_SEIZED = 2;
	public static final int APPEARANCE_ALERTING = 3;
	public static final int APPEARANCE_PROGRESSING = 4;
	public static final int APPEARANCE_ACTIVE = 5;
	public static final int APPEARANCE_HELD = 6;
	public static final int APPEARANCE_HELD_PRIVATE = 7;
	public static final int APPEARANCE_BRIDGE_ACTIVE = 8;
	public static final int APPEARANCE_BRIDGE_HELD = 9;
	public int lineIndex;
	public String uri;
	public int appearanceState;
	public String callId;
	public String networkDisplayName;
	/**
	 * CREATOR is a raw Creator, so callers get an Object back and must cast it, as the SCA proxy
	 * does. It reads the five fields in exactly the order writeToParcel writes them: int, string,
	 * int, string, string. Changing one side alone shifts every later field.
	 */
	public static final Creator CREATOR = new Creator() {
		public IBroadworksLine createFromParcel(Parcel in) {
			IBroadworksLine value = new IBroadworksLine();
			value.lineIndex = in.readInt();
			value.uri = in.readString();
			value.appearanceState = in.readInt();
			value.callId = in.readString();
			value.networkDisplayName = in.readString();
			return value;
		}

		public IBroadworksLine[] newArray(int size) {
			return new IBroadworksLine[size];
		}
	};

	public IBroadworksLine() {
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.lineIndex);
		dest.writeString(this.uri);
		dest.writeInt(this.appearanceState);
		dest.writeString(this.callId);
		dest.writeString(this.networkDisplayName);
	}
}
