/*
 * Represents an address taken from a "name <address>" string, keeping the bracketed address and an
 * optional display name along with public metadata fields. Equality and hashing use only the
 * address, and equals also matches a plain String. Instances are written to a Parcel in a fixed
 * field order that UriStubCreator reads back in the same order.
 */
package aa.com.summit.beam.service.stub;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UriStub implements Parcelable, Serializable {

	private String address;

	public Object clone()  {
		return copy();
	}
	
	public UriStub copy() {
		UriStub aUri = new UriStub(address);
		aUri.displayName = this.displayName;
		aUri.scheme = this.scheme;
		aUri.kind = this.kind;
		aUri.index = this.index;
		aUri.status = this.status;
		aUri.lastModified = this.lastModified;
		aUri.length = this.length;
		aUri.query = this.query;
		return aUri;
	}

	public UriStub(String anAddress) {
		address = extractAddress(anAddress);
		displayName = extractDisplayName(anAddress);
	}
	/**
	 * For "Desk <sip:d@host>" it returns "sip:d@host". When either bracket is missing, or '>'
	 * comes before '<', the input is returned unchanged.
	 */
	public static String extractAddress(String anAddress) {
		int iStart = anAddress.indexOf('<');
		int iStop = anAddress.indexOf('>');
		if (iStart > -1 && iStop > -1 && iStart < iStop) {
			return anAddress.substring(iStart + 1, iStop);
		}
		return anAddress;
	}

	/**
	 * Needs text before '<'. "\"Desk\" <sip:d@host>" gives Desk, taken from between the quotes. An
	 * unquoted "Desk <sip:d@host>" returns "Desk " with its trailing space, and "<sip:d@host>"
	 * returns null.
	 */
	private static String extractDisplayName(String anAddress) {
		int iStart = anAddress.indexOf('<');
		int iStop = anAddress.indexOf('>');
		if (iStart > 0 && iStop > -1 && iStart < iStop) {
			String tmp = anAddress.substring(0, iStart);
			if (tmp==null || tmp.length()<1) return null;
			
			iStart = tmp.indexOf('\"') + 1;
			if (iStart>-1 && iStart < tmp.length()) {
				tmp = tmp.substring(iStart);
			}
			iStop = tmp.indexOf('\"');
			if (iStop > -1) {
				tmp = tmp.substring(0, iStop);
			}
			return tmp;
		}
		return null;
	}
	 
	public String getAddress() {
		return address;
	}
	
	public boolean equals(Object obj){
		if (obj instanceof UriStub) {
			return address.equals(((UriStub)obj).getAddress());
		}else if (obj instanceof String){
			return address.equals(obj);
		}else{
			return false;
		}
	}
	
	public int hashCode() {
		return address.hashCode();
	}
	
	public String toString(){
		return address;
	}
	
	public String displayName;
	public String scheme;
	public int kind;
	public int index;
	public int status;
	public long lastModified;
	public long length;
	public String query;

	public int describeContents() {
		return 0;
	}

	/**
	 * This write order must match the read order in UriStubCreator.createUriStub field for field,
	 * or values land in the wrong fields.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeString(scheme);
		dest.writeString(displayName);
		dest.writeInt(kind);
		dest.writeInt(status);
		dest.writeLong(lastModified);
		dest.writeInt(index);
		dest.writeLong(length);
		dest.writeString(query);

	}

	public static final Parcelable.Creator CREATOR = new UriStubCreator();
}
