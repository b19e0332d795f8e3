/*
 * Declares the calls a client can make on the file transfer and location service across processes.
 * The Stub implements it on the service side and the Proxy on the client side. Every method can
 * throw RemoteException when the binder call fails.
 */
package android.aidl.oblafen.ft2;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.ft2.FileTransferInfo;

public interface IFileTransferSerializedService extends
        IInterface {

    /**
     * Returns a String that the Proxy passes through exactly as read, so it can be null.
     */
    String addFile(String userId, String filePathName, boolean compress)
            throws RemoteException;

    void addMultiple(String[] userIds, String[] filePathNames, String message)
            throws RemoteException;

    String addFileToGroupChat(String chatId, String filePathName)
            throws RemoteException;

    void cancel(String fileId) throws RemoteException;

    /**
     * May return null. The binder layer sends a presence flag, so null crosses the process
     * boundary.
     */
    FileTransferInfo getFileTransferInfo(String fileId)
            throws RemoteException;

    /**
     * A null listener is accepted and reaches the service as null.
     */
    void setListener(IFileTransferSerializedServiceListener listener)
            throws RemoteException;

    void acceptIncoming(String chatId, String filePathName)
            throws RemoteException;

    void rejectIncoming(String fileId) throws RemoteException;

    void resumeFileTransfer(String fileId) throws RemoteException;

    boolean checkDiskSpace(String fileId, String jsonResult)
            throws RemoteException;

    String[] getOngoingFileTransferList() throws RemoteException;

    /**
     * This and the next two location calls may return null, carried across with the same presence
     * flag.
     */
    IOblafenResult sendLocationShare(String userId, String filePathName,
            double latitude, double longitude) throws RemoteException;

    IOblafenResult sendLocationShareToChat(String chatId, String filePathName,
            double latitude, double longitude) throws RemoteException;

    IOblafenResult sendLocationPull(String userId)
            throws RemoteException;

    void acceptLocationPull(String userId, String chatId, double latitude,
            double longitude) throws RemoteException;

    void rejectLocationPull(String chatId)
            throws RemoteException;

    boolean isFtHttpAvailable() throws RemoteException;

    void sendShareLocationToGroup(String chatId, String filePathName, double latitude,
            double longitude) throws RemoteException;
}
