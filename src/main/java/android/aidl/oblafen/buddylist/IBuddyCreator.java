/*
 * Rebuilds an IBuddy from a Parcel by reading each value in exactly the order IBuddy.writeToParcel
 * wrote it, since a Parcel carries no field names.
 */
package android.aidl.oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

final class IBuddyCreator implements Parcelable.Creator
{
	public IBuddy createFromParcel(Parcel in) {
		String uid = in.readString();
		// unknownContactName is written but not restored
		in.readString();
		IBuddy result = new IBuddy(uid);

		result.uri = in.readString();
		result.setDisplayName(in.readString());

		result.activity = in.readInt();
		result.avatarETag = in.readString();
		result.avatarURL = in.readString();
		result.currentGame = in.readString();
		result.idleSince = in.readLong();
		// Only 1 means true, which matches the 1 or 0 that writeToParcel writes.
		result.geoValid = (in.readInt() == 1);
		result.latitude = in.readDouble();
		result.longitude = in.readDouble();
		result.livecastURL = in.readString();
		result.presenceDisplayName = in.readString();
		result.presenceStatus = in.readInt();
		result.privacy = in.readInt();
		result.serviceCaps = in.readInt();
		// Fills the existing three-element snsMask in place, so the array length written on the
		// other side must also be three.
		in.readIntArray(result.snsMask);
		result.tagLine = in.readString();
		result.importedFrom = in.readInt();
		result.kind = in.readByte();
		result.nativeLookupKey = in.readString();
		result.nativeCid = in.readInt();
		result.nativeAccountType = in.readString();

		result.timestamp = in.readLong();
		result.homepageURL = in.readString();
		result.tzOffset = in.readInt();
		result.placeType = in.readString();
		result.rlmiState = in.readInt();

		return result;
	}

	/**
	 * Required by Parcelable.Creator to size arrays of IBuddy when unparcelling them.
	 */
	public IBuddy[] newArray(int size) {
		return new IBuddy[size];
	}
}
