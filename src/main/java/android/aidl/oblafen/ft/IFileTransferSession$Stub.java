/*
 * Server side of the same Binder interface. A subclass supplies the session methods, and
 * onTransact turns each incoming transaction code into one of those calls, writing the result back
 * in the layout IFileTransferSession$Stub$Proxy reads. asInterface chooses between the local
 * object and a proxy, so callers use one interface type either way. Each handled case checks the
 * interface token first, then reads any argument, calls the method, writes the no-exception marker
 * and the result, and returns true.
 */
package android.aidl.oblafen.ft;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IFileTransferSession$Stub extends Binder implements IFileTransferSession {

  /**
   * Interface token that both sides write and check; asInterface also uses it to look up a local
   * object.
   */
  private static final String DESCRIPTOR = "android.aidl.oblafen.ft.IFileTransferSession";
  /**
   * One transaction code per method, numbered from 1. These must stay identical to the literals
   * the proxy passes to transact.
   */
  static final int TRANSACTION_getState = 1;
  static final int TRANSACTION_isIncoming = 2;
  static final int TRANSACTION_isSuccessful = 3;
  static final int TRANSACTION_isImageShare = 4;
  static final int TRANSACTION_getId = 5;
  static final int TRANSACTION_getFilename = 6;
  static final int TRANSACTION_getFilepath = 7;
  static final int TRANSACTION_getRemoteUri = 8;
  static final int TRANSACTION_getRemoteDisplayName = 9;
  static final int TRANSACTION_getFilesize = 10;
  static final int TRANSACTION_getTransferredSize = 11;
  static final int TRANSACTION_accept = 12;
  static final int TRANSACTION_setDestinationFile = 13;
  static final int TRANSACTION_reject = 14;
  static final int TRANSACTION_leave = 15;
  static final int TRANSACTION_setFileTransferListener = 16;

  /**
   * Registers this object under the descriptor, so queryLocalInterface on it returns this object
   * within the same process.
   */
  public IFileTransferSession$Stub() {
    this.attachInterface(this, "android.aidl.oblafen.ft.IFileTransferSession");
  }

  /**
   * Returns null for a null binder. If the binder lives in this process and implements the
   * interface, returns that object so calls skip parceling. Otherwise wraps the binder in a proxy
   * that sends each call as a transaction.
   */
  public static IFileTransferSession asInterface(IBinder binder) {
    Object session;
    if(binder == null) {
      session = null;
    } else {
      IInterface localInterface = binder.queryLocalInterface("android.aidl.oblafen.ft.IFileTransferSession");
      if(localInterface != null && localInterface instanceof IFileTransferSession) {
        session = (IFileTransferSession) localInterface;
      } else {
        session = new IFileTransferSession$Stub$Proxy(binder);
      }
    }

    return (IFileTransferSession) session;
  }

  public IBinder asBinder() {
    return this;
  }

  /**
   * Returns true for every code handled below. If a session method throws, writeNoException is
   * never reached and the exception propagates out of onTransact instead of a normal reply being
   * written.
   */
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    boolean flag;
    switch (code) {
    case TRANSACTION_getState:
      String stateDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      // enforceInterface reads the token the proxy wrote and throws if it differs, so it must come
      // before any argument is read.
      data.enforceInterface(stateDescriptor);
      // The int result is stored back into the code parameter; code is not read again in this
      // case.
      code = this.getState();
      reply.writeNoException();
      reply.writeInt(code);
      return true;
    case TRANSACTION_isIncoming:
      String incomingDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(incomingDescriptor);
      boolean incoming = this.isIncoming();
      reply.writeNoException();
      // Booleans are sent as ints, 1 for true and 0 for false, which the proxy decodes with its
      // non-zero test.
      byte incomingValue;
      if (incoming) {
        incomingValue = 1;
      } else {
        incomingValue = 0;
      }

      reply.writeInt(incomingValue);
      return true;
    case TRANSACTION_isSuccessful:
      String successfulDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(successfulDescriptor);
      // flag and code are reused across cases because all switch cases share one scope.
      flag = this.isSuccessful();
      reply.writeNoException();
      if (flag) {
        code = 1;
      } else {
        code = 0;
      }

      reply.writeInt(code);
      return true;
    case TRANSACTION_isImageShare:
      String imageShareDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(imageShareDescriptor);
      flag = this.isImageShare();
      reply.writeNoException();
      if (flag) {
        code = 1;
      } else {
        code = 0;
      }

      reply.writeInt(code);
      return true;
    case TRANSACTION_getId:
      String text = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(text);
      // The same local first holds the descriptor and then the id string returned by getId.
      text = this.getId();
      reply.writeNoException();
      reply.writeString(text);
      return true;
    case TRANSACTION_getFilename:
      String filenameDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(filenameDescriptor);
      text = this.getFilename();
      reply.writeNoException();
      reply.writeString(text);
      return true;
    case TRANSACTION_getFilepath:
      String filepathDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(filepathDescriptor);
      text = this.getFilepath();
      reply.writeNoException();
      reply.writeString(text);
      return true;
    case TRANSACTION_getRemoteUri:
      String remoteUriDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(remoteUriDescriptor);
      text = this.getRemoteUri();
      reply.writeNoException();
      reply.writeString(text);
      return true;
    case TRANSACTION_getRemoteDisplayName:
      String displayNameDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(displayNameDescriptor);
      text = this.getRemoteDisplayName();
      reply.writeNoException();
      reply.writeString(text);
      return true;
    case TRANSACTION_getFilesize:
      String filesizeDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(filesizeDescriptor);
      // size is declared here and reused by the next case, which shares the switch scope.
      long size = this.getFilesize();
      reply.writeNoException();
      reply.writeLong(size);
      return true;
    case TRANSACTION_getTransferredSize:
      String transferredDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(transferredDescriptor);
      size = this.getTransferredSize();
      reply.writeNoException();
      reply.writeLong(size);
      return true;
    case TRANSACTION_accept:
      String acceptDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(acceptDescriptor);
      // Void methods reply with only the no-exception marker.
      this.accept();
      reply.writeNoException();
      return true;
    case TRANSACTION_setDestinationFile:
      String destinationDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(destinationDescriptor);
      // The path is read after the token, in the order the proxy wrote it; a null sent by the
      // caller arrives as null.
      String destination = data.readString();
      this.setDestinationFile(destination);
      reply.writeNoException();
      return true;
    case TRANSACTION_reject:
      String rejectDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(rejectDescriptor);
      this.reject();
      reply.writeNoException();
      return true;
    case TRANSACTION_leave:
      String leaveDescriptor = "android.aidl.oblafen.ft.IFileTransferSession";
      data.enforceInterface(leaveDescriptor);
      this.leave();
      reply.writeNoException();
      return true;
    case TRANSACTION_setFileTransferListener:
      data.enforceInterface("android.aidl.oblafen.ft.IFileTransferSession");
      // The binder the proxy wrote is turned back into a listener with
      // IFileTransferListener$Stub.asInterface before being handed to the subclass.
      IFileTransferListener listener =
          IFileTransferListener$Stub.asInterface(data.readStrongBinder());
      this.setFileTransferListener(listener);
      reply.writeNoException();
      return true;
    // IBinder.INTERFACE_TRANSACTION: answers a descriptor query with the interface name, with no
    // token check and no exception marker.
    case 1598968902:
      reply.writeString("android.aidl.oblafen.ft.IFileTransferSession");
      return true;
    // Codes outside the table fall through to Binder's default handling.
    default:
      return super.onTransact(code, data, reply, flags);
    }
  }

}
