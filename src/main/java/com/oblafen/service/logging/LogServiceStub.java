/*
 * Receives binder transactions for the log interface and dispatches each by its code to the
 * ILogService methods a subclass provides. Each call transaction checks the interface token, runs
 * the method, writes a no-exception marker and then any result.
 */
package com.oblafen.service.logging;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that dispatches incoming log service transactions.
 */

public abstract class LogServiceStub extends Binder implements ILogService {
	/** Construct the stub and attach it to the interface. */
	public LogServiceStub() {
		// Registers the descriptor so a same-process queryLocalInterface returns this object
		// directly.
		this.attachInterface(this, "com.oblafen.service.logger.ILogService");
	}

	public IBinder asBinder() {
		return (IBinder) this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers a descriptor query without checking any token.
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.oblafen.service.logger.ILogService");
			return true;
		}
		case TRANSACTION_startLogCapture: {
			data.enforceInterface("com.oblafen.service.logger.ILogService");
			this.startLogCapture();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_stopLogCapture: {
			data.enforceInterface("com.oblafen.service.logger.ILogService");
			this.stopLogCapture();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isLogCapturing: {
			data.enforceInterface("com.oblafen.service.logger.ILogService");
			boolean _result = this.isLogCapturing();
			reply.writeNoException();
			// Booleans travel as an int, 1 for true and 0 for false.
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_getLogFilePath: {
			data.enforceInterface("com.oblafen.service.logger.ILogService");
			String _result = this.getLogFilePath();
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		}
		// Unknown codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Codes count up from FIRST_CALL_TRANSACTION in interface order; a caller must send the same
	 * numbers.
	 */
	static final int TRANSACTION_startLogCapture = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_stopLogCapture = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_isLogCapturing = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_getLogFilePath = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
