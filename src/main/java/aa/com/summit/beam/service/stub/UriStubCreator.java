/*
 * Rebuilds UriStub instances from a Parcel, reading fields in the order UriStub.writeToParcel
 * writes them. The address passes through the UriStub constructor, and the display name read from
 * the parcel then replaces the one the constructor derived.
 */
package aa.com.summit.beam.service.stub;

import android.os.Parcel;
import android.os.Parcelable;

final class UriStubCreator implements Parcelable.Creator {

	public UriStub createFromParcel(Parcel source) {
		return createUriStub(source);
	}

	public UriStub createUriStub(Parcel source) {
		String address = source.readString();
		UriStub aUri = new UriStub(address);
		aUri.scheme = source.readString();
		aUri.displayName = source.readString();
		aUri.kind = source.readInt();
		aUri.status = source.readInt();
		aUri.lastModified = source.readLong();
		aUri.index = source.readInt();
		aUri.length = source.readLong();
		aUri.query = source.readString();
		return aUri;
	}

	public UriStub[] newArray(int size) {
		return newUriStubArray(size);
	}

	public UriStub[] newUriStubArray(int size) {
		return new UriStub[size];
	}
}
