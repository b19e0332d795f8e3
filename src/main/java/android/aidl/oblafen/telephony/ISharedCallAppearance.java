/*
 * Parcelable snapshot of a shared call appearance: a default line plus an array of lines, each an
 * IBroadworksLine written via writeParcelable and read back with that class's loader.
 */
package android.aidl.oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class ISharedCallAppearance implements Parcelable {
	public IBroadworksLine defaultLine;
	public IBroadworksLine[] lines;
	public static final Creator CREATOR = new Creator() {
		public ISharedCallAppearance createFromParcel(Parcel in) {
			ISharedCallAppearance value = new ISharedCallAppearance();
			// readParcelable needs IBroadworksLine's class loader to find its CREATOR. The default
			// line can come back null.
			value.defaultLine = (IBroadworksLine) in.readParcelable(IBroadworksLine.class
					.getClassLoader());
			Parcelable[] parcelables = in.readParcelableArray(IBroadworksLine.class
					.getClassLoader());
			// A null array in the parcel leaves lines null rather than empty.
			if (parcelables != null) {
				value.lines = new IBroadworksLine[parcelables.length];
				int length = parcelables.length;
				for (int i = 0; i < length; ++i) {
					// Each element is cast from Parcelable, keeping the order of the written
					// array.
					value.lines[i] = (IBroadworksLine) parcelables[i];
				}
			}
			return value;
		}

		public ISharedCallAppearance[] newArray(int size) {
			return new ISharedCallAppearance[size];
		}
	};

	public ISharedCallAppearance() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The default line is written before the array, the order createFromParcel reads them in.
		dest.writeParcelable(this.defaultLine, 0);
		dest.writeParcelableArray(this.lines, 1);
	}
}
