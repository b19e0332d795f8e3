/*
 * Receives incoming binder calls for the IOblafenImsSDK interface and routes each one, by its
 * integer transaction code, to the abstract method a subclass implements. The constructor
 * registers the instance under DESCRIPTOR. That lets asInterface hand back the local object
 * directly when caller and service share a process, and wrap any other binder in
 * IOblafenImsSDKStubProxy. For each call, onTransact checks the interface token, reads the
 * arguments in a fixed order and calls the method. It then writes an empty exception header into
 * the reply, followed by any return value.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenClient;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

public abstract class IOblafenImsSDKStub extends Binder
implements IOblafenImsSDK{

	/**
	 * Interface token: every handled call except the descriptor query starts by checking that the
	 * incoming parcel carries this exact string, and INTERFACE_TRANSACTION answers with it, so
	 * both ends of the binder must use the same value.
	 */
	private static final String DESCRIPTOR = "android.aidl.oblafen.IOblafenImsSDK";

	/**
	 * Codes are FIRST_CALL_TRANSACTION (1) plus an offset, so getServiceState is 1 and
	 * getClientVersion below is 1 + 17 = 18. A caller selects the method by number alone, so
	 * renumbering any entry changes which method an incoming call reaches.
	 */
	static final int TRANSACTION_getServiceState = IBinder.FIRST_CALL_TRANSACTION + 0;
	static final int TRANSACTION_getOblafenClient = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_isStubMode = IBinder.FIRST_CALL_TRANSACTION + 4;
	
	/**
	 * Offsets 5 to 7 cover the startup state, 8 to 12 provisioning, and 13 to 15 registration;
	 * later offsets are appended without regrouping, so existing numbers stay fixed.
	 */
	static final int TRANSACTION_isStartupComplete   = IBinder.FIRST_CALL_TRANSACTION + 5;
	static final int TRANSACTION_getStartupFaultId   = IBinder.FIRST_CALL_TRANSACTION + 6;
	static final int TRANSACTION_getStartupFaultInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
	
	static final int TRANSACTION_isProvisioned = IBinder.FIRST_CALL_TRANSACTION + 8;
	static final int TRANSACTION_getProvisioningFaultId = IBinder.FIRST_CALL_TRANSACTION + 9;
	static final int TRANSACTION_getProvisioningFaultInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
	
	static final int TRANSACTION_getProvisioningErrorTitle = IBinder.FIRST_CALL_TRANSACTION + 11;
	static final int TRANSACTION_getProvisioningErrorMessage = IBinder.FIRST_CALL_TRANSACTION + 12;
	
	static final int TRANSACTION_isRegistered = IBinder.FIRST_CALL_TRANSACTION + 13;
	static final int TRANSACTION_getRegistrationFaultId   = IBinder.FIRST_CALL_TRANSACTION + 14;
	static final int TRANSACTION_getRegistrationFaultInfo = IBinder.FIRST_CALL_TRANSACTION + 15;
	
	static final int TRANSACTION_isServiceReady = IBinder.FIRST_CALL_TRANSACTION + 16;
	
	static final int TRANSACTION_getClientVersion = IBinder.FIRST_CALL_TRANSACTION + 17;

	static final int TRANSACTION_retryStartup = IBinder.FIRST_CALL_TRANSACTION + 18;
	
	static final int TRANSACTION_retryProvisioning = IBinder.FIRST_CALL_TRANSACTION + 19;
	static final int TRANSACTION_retryProvisioningWithPinForgotten = IBinder.FIRST_CALL_TRANSACTION + 20;
	
	static final int TRANSACTION_retryRegistration = IBinder.FIRST_CALL_TRANSACTION + 21;
	
	static final int TRANSACTION_getProvisioningDebugErrorCode = IBinder.FIRST_CALL_TRANSACTION + 22;
	
	static final int TRANSACTION_getRegistrationDebugErrorCode = IBinder.FIRST_CALL_TRANSACTION + 23;

	static final int TRANSACTION_restartProvisioningWithUrl = IBinder.FIRST_CALL_TRANSACTION + 24;
	
	static final int TRANSACTION_triggerRegistration = IBinder.FIRST_CALL_TRANSACTION + 25;

	static final int TRANSACTION_triggerUnregistration = IBinder.FIRST_CALL_TRANSACTION + 26;
	
	static final int TRANSACTION_retryProvisioningWithCredentials = IBinder.FIRST_CALL_TRANSACTION + 27;
	
	static final int TRANSACTION_getRegistrationSipErrorCode = IBinder.FIRST_CALL_TRANSACTION + 28;
	static final int TRANSACTION_getRegistrationWarning = IBinder.FIRST_CALL_TRANSACTION + 29;
	
	/**
	 * Construct the stub and attach it to the interface.
	 */
	public IOblafenImsSDKStub()
	{
		// Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
		// return it for callers in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IOblafenImsSDK interface, generating
	 * a proxy if needed.
	 */
	public static IOblafenImsSDK asInterface(IBinder obj)
	{
		// A null binder yields a null interface rather than a proxy wrapped around nothing.
		if (obj == null)
		{
			return null;
		}

		IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
		// A local object that implements the interface is returned as it is, so calls on it are
		// plain Java calls; anything else, such as a binder from another process, is wrapped in a
		// proxy that sends transactions.
		if (iin != null && (iin instanceof IOblafenImsSDK))
		{
			return (IOblafenImsSDK) iin;
		}
		return new IOblafenImsSDKStubProxy(obj);
	}
	
	/**
	 * Return the binder object.
	 */
	@Override
	public IBinder asBinder()
	{
		return this;
	}

	/**
	 * Remote function call on this side of the Binder.
	 * Dispatch a method by transaction id to the corrisponding local method.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// Each handled case returns true to mark the transaction as consumed; only the default
		// branch can report a code as unhandled.
		switch (code) {

		// INTERFACE_TRANSACTION
		case INTERFACE_TRANSACTION:
			// The standard descriptor query is answered with the token itself, and no token is
			// read from data for this code.
			reply.writeString(DESCRIPTOR);
			return true;

		case TRANSACTION_getServiceState:
		{
			// enforceInterface reads the token the caller wrote first and throws SecurityException
			// when it differs from DESCRIPTOR, so it must run before any argument is read; every
			// case below follows the same pattern.
			data.enforceInterface(DESCRIPTOR);
			int ret = getServiceState();
			// The exception header goes before the return value because the reading side expects
			// that order; every case writes it even when nothing is returned.
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
		
		case TRANSACTION_getStartupFaultId:
		{
			data.enforceInterface(DESCRIPTOR);
			int ret = getStartupFaultId();
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		}
	
		case TRANSACTION_getStartupFaultInfo:
		{
			data.enforceInterface(DESCRIPTOR);
			String ret = getStartupFaultInfo();
			reply.writeNoException();
			reply.writeString(ret);
			return true;
		}
	
		case TRANSACTION_isStartupComplete:
		{
			data.enforceInterface(DESCRIPTOR);
			boolean startupComplete = isStartupComplete();
			reply.writeNoException();
			// Booleans travel as an int, 1 for true and 0 for false, as in every boolean case
			// below.
			reply.writeInt(startupComplete ? 1 : 0);
			return true;
		}
	
	case TRANSACTION_getOblafenClient:
		{
			data.enforceInterface(DESCRIPTOR);
			IOblafenClient client = getOblafenClient();
			reply.writeNoException();
			// A missing client is sent as a null binder, so the caller receives no client rather
			// than an error.
			reply.writeStrongBinder((client != null ? client.asBinder() : null));
			return true;
		}
	
		case TRANSACTION_addListener:
		{
			data.enforceInterface(DESCRIPTOR);
			// The listener arrives as a raw binder, and asInterface turns it back into an
			// IOblafenImsSDKListener, so later callbacks reach the caller's process when it is
			// remote.
			IBinder binder = data.readStrongBinder();
			IOblafenImsSDKListener listener = IOblafenImsSDKListenerStub.asInterface(binder);
			addListener(listener);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_removeListener:
		{
			data.enforceInterface(DESCRIPTOR);
			IBinder binder = data.readStrongBinder();
			IOblafenImsSDKListener listener = IOblafenImsSDKListenerStub.asInterface(binder);
			removeListener(listener);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_isStubMode:
		{
			data.enforceInterface(DESCRIPTOR);
			boolean ret = isStubMode();
			reply.writeNoException();
			reply.writeInt(ret ? 1 : 0);
			return true;
		}

		case TRANSACTION_isProvisioned:
		{
			data.enforceInterface(DESCRIPTOR);
			boolean ret = isProvisioned();
			reply.writeNoException();
			reply.writeInt(ret ? 1 : 0);
			return true;
		}
		
	case TRANSACTION_getProvisioningFaultId:
	{
		data.enforceInterface(DESCRIPTOR);
		int ret = getProvisioningFaultId();
		reply.writeNoException();
		reply.writeInt(ret);
		return true;
	}
	
	case TRANSACTION_getProvisioningFaultInfo:
	{
		data.enforceInterface(DESCRIPTOR);
		String ret = getProvisioningFaultInfo();
		reply.writeNoException();
		reply.writeString(ret);
		return true;
	}
	
	case TRANSACTION_getProvisioningErrorTitle:
	{
		data.enforceInterface(DESCRIPTOR);
		String ret = getProvisioningErrorTitle();
		reply.writeNoException();
		reply.writeString(ret);
		return true;
	}
	
	case TRANSACTION_getProvisioningErrorMessage:
	{
		data.enforceInterface(DESCRIPTOR);
		String ret = getProvisioningErrorMessage();
		reply.writeNoException();
		reply.writeString(ret);
		return true;
	}
	
	case TRANSACTION_isRegistered:
	{
		data.enforceInterface(DESCRIPTOR);
		boolean ret = isRegistered();
		reply.writeNoException();
		reply.writeInt(ret ? 1 : 0);
		return true;
	}

case TRANSACTION_getRegistrationFaultId:
{
	data.enforceInterface(DESCRIPTOR);
	int ret = getRegistrationFaultId();
	reply.writeNoException();
	reply.writeInt(ret);
	return true;
}

case TRANSACTION_getRegistrationFaultInfo:
{
	data.enforceInterface(DESCRIPTOR);
	String ret = getRegistrationFaultInfo();
	reply.writeNoException();
	reply.writeString(ret);
	return true;
}

case TRANSACTION_isServiceReady:
{
	data.enforceInterface(DESCRIPTOR);
	boolean ret = isServiceReady();
	reply.writeNoException();
	reply.writeInt(ret ? 1 : 0);
	return true;
}

case TRANSACTION_getClientVersion:
{
	data.enforceInterface(DESCRIPTOR);
	ClientVersion ret = getClientVersion();
	reply.writeNoException();
	// A leading int marks whether a ClientVersion follows: 1 and then the parcelled object, or 0
	// alone for null. The reading side must check this flag before unparcelling.
	if(ret != null) {
	    reply.writeInt(1);
	    // Flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
	    // value.
	    ret.writeToParcel(reply, 1);
	} else {
	    reply.writeInt(0);
	}
	return true;
}

case TRANSACTION_retryStartup:
{
	data.enforceInterface(DESCRIPTOR);
	retryStartup();
	reply.writeNoException();
	return true;
}

case TRANSACTION_retryProvisioning:
{
	data.enforceInterface(DESCRIPTOR);
	// Arguments are read in the order the caller wrote them; here it is a single string passed
	// straight through.
	String argsToReuse = data.readString();
	retryProvisioning(argsToReuse);
	reply.writeNoException();
	return true;
}

case TRANSACTION_retryProvisioningWithCredentials:
{
            data.enforceInterface(DESCRIPTOR);
            // The three strings are read as username, password, pin; writing them in a different
            // order on the calling side would pass each value into the wrong parameter.
            String userName = data.readString();
            String password = data.readString();
            String pin = data.readString();
            retryProvisioningWithCredentials(userName, password, pin);
            reply.writeNoException();
            return true;
        }

case TRANSACTION_retryProvisioningWithPinForgotten:
{
        data.enforceInterface(DESCRIPTOR);
        retryProvisioningWithPinForgotten();
        reply.writeNoException();
        return true;
}

case TRANSACTION_retryRegistration:
{
	data.enforceInterface(DESCRIPTOR);
	retryRegistration();
	reply.writeNoException();
	return true;
}

case TRANSACTION_getProvisioningDebugErrorCode:
{
	data.enforceInterface(DESCRIPTOR);
	int ret = getProvisioningDebugErrorCode();
	reply.writeNoException();
	reply.writeInt(ret);
	return true;
}

case TRANSACTION_getRegistrationDebugErrorCode:
{
	data.enforceInterface(DESCRIPTOR);
	int ret = getRegistrationDebugErrorCode();
	reply.writeNoException();
	reply.writeInt(ret);
	return true;
}

case TRANSACTION_restartProvisioningWithUrl:
{
	data.enforceInterface(DESCRIPTOR);
	// The single string read here reaches the implementation as serviceId.
	String serviceId = data.readString();
	restartProvisioningWithUrl(serviceId);
	reply.writeNoException();
	return true;
}

case TRANSACTION_triggerRegistration:
{
	data.enforceInterface(DESCRIPTOR);
	// The boolean result of the trigger travels back as 1 or 0, as in triggerUnregistration below.
	boolean ret = triggerRegistration();
	reply.writeNoException();
	reply.writeInt(ret ? 1 : 0);
	return true;
}

case TRANSACTION_triggerUnregistration:
{
	data.enforceInterface(DESCRIPTOR);
	boolean ret = triggerUnregistration();
	reply.writeNoException();
	reply.writeInt(ret ? 1 : 0);
	return true;
}

case TRANSACTION_getRegistrationSipErrorCode:
{
	data.enforceInterface(DESCRIPTOR);
	int ret = getRegistrationSipErrorCode();
	reply.writeNoException();
	reply.writeInt(ret);
	return true;
}

case TRANSACTION_getRegistrationWarning:
{
	data.enforceInterface(DESCRIPTOR);
	String ret = getRegistrationWarning();
	reply.writeNoException();
	reply.writeString(ret);
	return true;
}

		default:
		// Codes not listed here, including unknown ones, go to Binder.onTransact, which handles
		// the framework's own codes and returns false for the rest.
		return super.onTransact(code, data, reply, flags);
		}
	}
}
