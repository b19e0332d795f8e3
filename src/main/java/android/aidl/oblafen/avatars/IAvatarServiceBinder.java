/*
 * Server-side implementation that the stub's onTransact calls, delegating each operation to the
 * AvatarManager given at construction. postAvatarPhoto and removeAvatar report failure as a
 * returned value, with null meaning success, so the stub can parcel it behind a presence flag. The
 * URL fetch instead signals IOException by throwing a RemoteException from the binder method.
 * getAvatar and setAvatar pass straight through without catching anything.
 */
package android.aidl.oblafen.avatars;

import android.aidl.nexos.IOblafenException;
import android.os.RemoteException;

import java.io.IOException;

import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.contacts.ContactManagementService;

/**
 * Adapts an AvatarManager to the binder interface, turning OblafenException into a returned
 * IOblafenException.
 */
public class IAvatarServiceBinder extends IAvatarService$Stub {
    private final AvatarManager service;
    private final ContactManagementService contactMgmtService;
    
	public IAvatarServiceBinder( AvatarManager service, ContactManagementService contactMgmtService ) {
		this.service=service;
		this.contactMgmtService=contactMgmtService;
	}
	
	@Override
	public String getAvatar( String uri ) {
		return this.service.getAvatarPath( uri );
	}

	@Override
	public IOblafenException postAvatarPhoto( byte[] photo ) {
		IOblafenException ex=null;
		try {
			this.service.postAvatarPhoto( photo );
		} catch( OblafenException e ) {
			// The stack trace is printed in the service's process, and the wrapped exception goes
			// back to the caller as the return value.
			e.printStackTrace();
			ex=new IOblafenException( e );
		}
		return ex;
	}

	@Override
	public byte[] getAvatarFromUrl( String url ) throws RemoteException {
		try {
			// the called method declares no IOException; keeps the handler reachable
			if( false ) {
				throw (IOException) null;
			}
			return this.service.getAvatarDataFromUrl( url );
		} catch( IOException e ) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}

	@Override
	public void setAvatar( String uri, String filename, boolean broadcast ) {
		// Any runtime exception from the manager is not caught here and leaves through the stub's
		// onTransact.
		service.setAvatar( uri, filename, broadcast );
	}

	@Override
	public IOblafenException removeAvatar() {
		IOblafenException ex=null;
		try {
			// the called method declares no OblafenException; keeps the handler reachable
			if( false ) {
				throw (OblafenException) null;
			}
			service.removeAvatar();
		} catch( OblafenException e ) {
			e.printStackTrace();
			ex=new IOblafenException( e );
		}
		return ex;
	}
}
