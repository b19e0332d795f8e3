/*
 * Rebuilds a Uri from a Parcel by reading fields in the order writeToParcel writes them. The
 * address goes through Uri(String), and the display name that constructor extracts is then
 * replaced by the parceled one.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.os.Parcel;
import android.os.Parcelable;

final class UriCreator implements Parcelable.Creator {

	@Override
	public Uri createFromParcel(Parcel source) {
		Uri result = new Uri(source.readString());
		
		result.buddyUID=source.readString();
		result.displayName=source.readString();
		result.type=source.readInt();
		result.serviceCaps=source.readInt();
		result.serviceCapsTimestamp=source.readLong();
		result.extra = source.readInt();
		result.contactId = source.readLong();
		result.lookupKey = source.readString();
		return result;
	}

	@Override
	public Uri[] newArray(int size) {
		return new Uri[size];
	}
	
}
