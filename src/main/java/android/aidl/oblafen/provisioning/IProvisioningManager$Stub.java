/*
 * Receives IProvisioningManager calls on the serving side of Binder and dispatches them to
 * abstract methods that a subclass implements. asInterface picks between the local object and a
 * Proxy for a given binder. onTransact decodes each incoming parcel by its transaction code, reads
 * the arguments in the order the Proxy wrote them, calls the implementation, and writes a
 * no-exception header followed by any result. The descriptor and the codes are shared with
 * IProvisioningManager$Stub$Proxy, which refers to these constants.
 */
package android.aidl.oblafen.provisioning;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import oblafen.provisioning.ProvisioningDevice;

public abstract class IProvisioningManager$Stub extends Binder implements IProvisioningManager {
	/**
	 * The token is checked on each method call and returned for INTERFACE_TRANSACTION; it must
	 * equal the string the Proxy writes.
	 */
	static final String DESCRIPTOR = "android.aidl.oblafen.provisioning.IProvisioningManager";
	/**
	 * Codes 1 to 18 identify each method on the wire; the calling and serving processes must use
	 * the same values.
	 */
	static final int TRANSACTION_addListener = 1;
	static final int TRANSACTION_removeListener = 2;
	static final int TRANSACTION_startDiscovery = 3;
	static final int TRANSACTION_stopDiscovery = 4;
	static final int TRANSACTION_isDiscoveryOngoing = 5;
	static final int TRANSACTION_getDevicesInRange = 6;
	static final int TRANSACTION_startProvisioning = 7;
	static final int TRANSACTION_startListening = 8;
	static final int TRANSACTION_stopListening = 9;
	static final int TRANSACTION_isListening = 10;
	static final int TRANSACTION_getProvisioningRequest = 11;
	static final int TRANSACTION_acceptProvisioningRequest = 12;
	static final int TRANSACTION_rejectProvisioningRequest = 13;
	static final int TRANSACTION_getSMSProvisioningStep = 14;
	static final int TRANSACTION_getCountyNames = 15;
	static final int TRANSACTION_getCountryCodes = 16;
	static final int TRANSACTION_supplySMSProvisioningNumber = 17;
	static final int TRANSACTION_supplySMSProvisioningOTP = 18;

	public IProvisioningManager$Stub() {
		// Registers this object under DESCRIPTOR so queryLocalInterface on it returns this,
		// letting same-process callers skip parceling.
		attachInterface(this, DESCRIPTOR);
	}

	public static IProvisioningManager asInterface(IBinder obj) {
		// A null binder yields a null interface rather than a Proxy.
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// When the binder is a local Stub, its attached interface is returned and calls become
		// plain method calls; otherwise a Proxy is created to marshal each call.
		if (iin != null && iin instanceof IProvisioningManager) {
			return (IProvisioningManager) iin;
		}
		return new IProvisioningManager$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Replies with DESCRIPTOR so a caller can ask which interface this binder serves.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_addListener: {
			// enforceInterface checks the token the Proxy wrote first and throws on a mismatch
			// before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// asInterface turns the caller's binder back into an IProvisioningListener, either a
			// local object or a Proxy, so a null binder arrives as a null listener.
			IProvisioningListener listener = IProvisioningListener$Stub.asInterface(data.readStrongBinder());
			addListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_removeListener: {
			data.enforceInterface(DESCRIPTOR);
			IProvisioningListener listener = IProvisioningListener$Stub.asInterface(data.readStrongBinder());
			removeListener(listener);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startDiscovery: {
			data.enforceInterface(DESCRIPTOR);
			startDiscovery();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_stopDiscovery: {
			data.enforceInterface(DESCRIPTOR);
			stopDiscovery();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isDiscoveryOngoing: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isDiscoveryOngoing();
			reply.writeNoException();
			// writeNoException must precede the result because the Proxy calls readException
			// before reading it.
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_getDevicesInRange: {
			data.enforceInterface(DESCRIPTOR);
			List result = getDevicesInRange();
			reply.writeNoException();
			// writeList tags each element with its type, which the Proxy's readArrayList needs to
			// rebuild them.
			reply.writeList(result);
			return true;
		}
		case TRANSACTION_startProvisioning: {
			data.enforceInterface(DESCRIPTOR);
			// Reads the presence flag the Proxy wrote; 0 means the caller passed null, so CREATOR
			// is not called.
			ProvisioningDevice device = data.readInt() != 0 ? (ProvisioningDevice) ProvisioningDevice.CREATOR.createFromParcel(data) : null;
			startProvisioning(device);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startListening: {
			data.enforceInterface(DESCRIPTOR);
			startListening();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_stopListening: {
			data.enforceInterface(DESCRIPTOR);
			stopListening();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isListening: {
			data.enforceInterface(DESCRIPTOR);
			boolean result = isListening();
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		case TRANSACTION_getProvisioningRequest: {
			data.enforceInterface(DESCRIPTOR);
			ProvisioningDevice result = getProvisioningRequest();
			reply.writeNoException();
			// Mirrors the Proxy's read: 1 plus the device fields, or 0 when the implementation
			// returned null.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_acceptProvisioningRequest: {
			data.enforceInterface(DESCRIPTOR);
			ProvisioningDevice device = data.readInt() != 0 ? (ProvisioningDevice) ProvisioningDevice.CREATOR.createFromParcel(data) : null;
			acceptProvisioningRequest(device);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_rejectProvisioningRequest: {
			data.enforceInterface(DESCRIPTOR);
			ProvisioningDevice device = data.readInt() != 0 ? (ProvisioningDevice) ProvisioningDevice.CREATOR.createFromParcel(data) : null;
			rejectProvisioningRequest(device);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getSMSProvisioningStep: {
			data.enforceInterface(DESCRIPTOR);
			int result = getSMSProvisioningStep();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getCountyNames: {
			data.enforceInterface(DESCRIPTOR);
			String[] result = getCountyNames();
			reply.writeNoException();
			reply.writeStringArray(result);
			return true;
		}
		case TRANSACTION_getCountryCodes: {
			data.enforceInterface(DESCRIPTOR);
			String[] result = getCountryCodes();
			reply.writeNoException();
			reply.writeStringArray(result);
			return true;
		}
		case TRANSACTION_supplySMSProvisioningNumber: {
			data.enforceInterface(DESCRIPTOR);
			// Country first, then phone number, the same order the Proxy writes them.
			String country = data.readString();
			String phoneNumber = data.readString();
			supplySMSProvisioningNumber(country, phoneNumber);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_supplySMSProvisioningOTP: {
			data.enforceInterface(DESCRIPTOR);
			String otp = data.readString();
			int result = supplySMSProvisioningOTP(otp);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		}
		// Codes not matched above fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
