/*
 * Rebuilds an IOblafenResult from a parcel by reading the result string first and then the
 * exception, the order writeToParcel uses.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenException;
import android.os.Parcel;
import android.os.Parcelable;

final class IOblafenResultCreator
implements Parcelable.Creator<IOblafenResult> {

	@Override
	public IOblafenResult createFromParcel(Parcel src) {
		IOblafenResult result = new IOblafenResult();
		
		result.result = src.readString();
		// IOblafenException's class loader is passed so readParcelable can locate that class while
		// unparcelling.
		result.exception = src.readParcelable(IOblafenException.class.getClassLoader());
		
		return result;
	}

	@Override
	public IOblafenResult[] newArray(int size) {
		
		return new IOblafenResult[size];
	}
}
