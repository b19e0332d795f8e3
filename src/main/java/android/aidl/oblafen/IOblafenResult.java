/*
 * Carries either a string result or an IOblafenException across a binder boundary and rebuilds
 * itself through IOblafenResultCreator. getResult rethrows a carried exception through
 * throwOblafenException before it returns the string.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenException;
import android.os.Parcel;
import android.os.Parcelable;

import oblafen.OblafenException;

public class IOblafenResult
implements Parcelable{

	public IOblafenException exception;
	
	public String result;
	
	public IOblafenResult() {}
	
	public IOblafenResult(String result){
		this.result = result;
	}
	
	public IOblafenResult(IOblafenException exception){
		this.exception = exception;
	}
	
	public String getResult() throws OblafenException {
		// The exception is checked before the result, so a set exception takes precedence over any
		// result string.
		if(exception != null) exception.throwOblafenException();
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The result is written before the exception, and IOblafenResultCreator reads them back in
		// that same order.
		dest.writeString(result);
		dest.writeParcelable(exception, flags);
		
	}

	public static final Parcelable.Creator<IOblafenResult> CREATOR = new IOblafenResultCreator();
}
