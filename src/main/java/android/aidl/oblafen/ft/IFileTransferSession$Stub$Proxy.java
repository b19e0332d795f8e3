/*
 * Client side of a Binder link for one file-transfer session. Each call writes the interface token
 * and any argument into a data parcel, sends it to the remote binder under a fixed transaction
 * code, rethrows any exception the remote side wrote, and reads the typed result from the reply.
 * The codes and the write and read order match the dispatch in
 * IFileTransferSession$Stub.onTransact, so the two sides must change together. Every method
 * obtains two parcels and recycles them in a finally block, so they return to the pool even when
 * transact or readException throws. The remote binder is the only state kept.
 */
package android.aidl.oblafen.ft;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IFileTransferSession$Stub$Proxy implements IFileTransferSession {

  /**
   * Binder of the remote session object; every call in this class goes through it.
   */
  private IBinder mRemote;

  /**
   * Not public: instances are made by IFileTransferSession$Stub.asInterface when the binder is not
   * a local object of this process.
   */
  IFileTransferSession$Stub$Proxy(IBinder remote) {
    this.mRemote = remote;
  }

  public IBinder asBinder() {
    return this.mRemote;
  }

  /**
   * Same descriptor the stub registers with attachInterface and checks with enforceInterface; if
   * they differ, the receiving side rejects every call.
   */
  public String getInterfaceDescriptor() {
    return "android.aidl.oblafen.ft.IFileTransferSession";
  }

  /**
   * Code 1; the reply holds the no-exception marker followed by one int, read in that order.
   */
  public int getState() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    int result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      // Flags 0 makes this a blocking two-way call, so the reply parcel is filled before transact
      // returns.
      this.mRemote.transact(1, data, reply, 0);
      // readException must run before the result is read: if the remote side wrote an exception,
      // it is thrown here and the int is never read.
      reply.readException();
      result = reply.readInt();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * Booleans travel as ints; the stub writes 1 for true and 0 for false, and any non-zero value
   * reads as true here. For example, a reply of 1 gives true, and 0 gives the fallback false.
   */
  public boolean isIncoming() throws RemoteException {
    boolean fallback = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    boolean result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if(value != 0) {
        result = true;
      } else {
        result = fallback;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * Code 3, decoded the same way as isIncoming.
   */
  public boolean isSuccessful() throws RemoteException {
    boolean fallback = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    boolean result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if(value != 0) {
        result = true;
      } else {
        result = fallback;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * Code 4, decoded the same way as isIncoming.
   */
  public boolean isImageShare() throws RemoteException {
    boolean fallback = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    boolean result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      int value = reply.readInt();
      if(value != 0) {
        result = true;
      } else {
        result = fallback;
      }
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * Strings are read with readString, so a null written by the remote side comes back as null.
   */
  public String getId() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    String result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  public String getFilename() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    String result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(6, data, reply, 0);
      reply.readException();
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  public String getFilepath() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    String result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(7, data, reply, 0);
      reply.readException();
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  public String getRemoteUri() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    String result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(8, data, reply, 0);
      reply.readException();
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  public String getRemoteDisplayName() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    String result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(9, data, reply, 0);
      reply.readException();
      result = reply.readString();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * Code 10; read as a 64-bit long to match the stub's writeLong.
   */
  public long getFilesize() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    long result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(10, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * Code 11, read as a long like getFilesize.
   */
  public long getTransferredSize() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    long result;
    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(11, data, reply, 0);
      reply.readException();
      result = reply.readLong();
    } finally {
      reply.recycle();
      data.recycle();
    }

    return result;
  }

  /**
   * A void call still waits for the reply and calls readException, so a remote failure surfaces
   * here as an exception.
   */
  public void accept() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(12, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }

  }

  /**
   * The path is written after the interface token, and the stub reads it in that same order before
   * calling setDestinationFile.
   */
  public void setDestinationFile(String filepath) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      data.writeString(filepath);
      this.mRemote.transact(13, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }

  }

  /**
   * Code 14; only the token is sent, and the reply is checked for an exception.
   */
  public void reject() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(14, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }

  }

  /**
   * Code 15; same layout as reject.
   */
  public void leave() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      this.mRemote.transact(15, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }

  }

  /**
   * A null listener is sent as a null binder. Otherwise the listener's own binder is written, so
   * the remote side gets a handle it can call into.
   */
  public void setFileTransferListener(IFileTransferListener iFileTransferListener) throws RemoteException {
    IBinder binder = null;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();

    try {
      data.writeInterfaceToken("android.aidl.oblafen.ft.IFileTransferSession");
      if(iFileTransferListener != null) {
        binder = iFileTransferListener.asBinder();
      }

      // writeStrongBinder passes the binder object itself, not a copy of the listener's data.
      data.writeStrongBinder(binder);
      this.mRemote.transact(16, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }

  }
}
