/*
 * Implements FileTransferSerializedService on the client side by forwarding every operation to a
 * remote IFileTransferSerializedService. Failures from those calls are printed and rethrown as
 * RuntimeException. Location-share results are unpacked through getResult, which may raise
 * OblafenException. The constructor hands the remote side an inner listener Stub. Remote events
 * reach that Stub on binder threads, and it fans each one out to a locked snapshot of the locally
 * registered FileTransferListeners. Lifecycle hooks do nothing. After terminate clears the remote
 * reference, every forwarding method throws.
 */
package android.aidl.oblafen.ft2;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.ft2.LocationShareInfo;

public class IFileTransferSerializedServiceImpl implements FileTransferSerializedService {

    /**
     * Set by the constructor and nulled by terminate; all forwarding methods read it without a
     * null check.
     */
    private IFileTransferSerializedService iService;
    /**
     * A raw list; addListener, removeListener and the binder callback threads' snapshot all
     * hold this object's lock.
     */
    private final List listeners = new ArrayList();

    /**
     * If setListener fails, the RemoteException leaves the constructor and no instance is created;
     * each instance registers its own new listener Stub.
     */
    public IFileTransferSerializedServiceImpl(IFileTransferSerializedService iService) throws RemoteException {
        this.iService = iService;
        iService.setListener(new FileTransferSerializedServiceListenerImp());
    }

    @Override
    public void onInit(OblafenClient oblafenClient) {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public String getName() {
        // Fixed name, independent of any remote state.
        return "ft2";
    }

    public int getState() {
        // Returns the same constant on every call; nothing here queries the remote service or
        // tracks connection state.
        return 4;
    }

    @Override
    public void terminate() {
        // Once this is null, the four methods that catch Exception wrap the resulting
        // NullPointerException in a RuntimeException. The others let it escape directly.
        this.iService = null;
        listeners.clear();
    }

    @Override
    public void onConnectionStateChanged(int state) {

    }

    @Override
    public String addFile(String target, String url, boolean thumbnail) {
        // addFile, addFileToGroupChat, cancel and getFileTransferInfo catch any Exception, not
        // only RemoteException. Unchecked failures from the proxy therefore also arrive wrapped in
        // a RuntimeException.
        try {
            return iService.addFile(target, url, thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    @Override
    public String addFileToGroupChat(String groupId, String url) {
        try {
            return iService.addFileToGroupChat(groupId, url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void cancel(String id) {
        try {
            iService.cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public FileTransferInfo getFileTransferInfo(String id) {
        try {
            return iService.getFileTransferInfo(id);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void addListener(FileTransferListener listener) {
        // Membership uses equals, so registering the same listener twice still yields one delivery
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(FileTransferListener listener) {
        // Removes only the first equal entry; removing an absent listener is a no-op.
        listeners.remove(listener);
    }

    @Override
    public void acceptIncoming(String ftId, String saveFolder) {
        // From here on, only RemoteException is caught and wrapped; any unchecked exception
        // propagates as thrown.
        try {
            iService.acceptIncoming(ftId, saveFolder);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rejectIncoming(String id) {
        try {
            iService.rejectIncoming(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // Forwards callbacks from the remote service to every registered local listener
    class FileTransferSerializedServiceListenerImp extends IFileTransferSerializedServiceListener$Stub {

        @Override
        public void onFileTransferStateChanged(String id) {
            // The loop runs over an array copy, so listeners may add or remove themselves during
            // dispatch without disturbing it. The lock is not held while listener code runs. Each
            // listener's exception is caught separately, so one failing listener does not stop
            // delivery to the rest.
            for (FileTransferListener listener : getListener()) {
                try {
                    listener.onFileTransferStateChanged(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileTransferProgress(String id, double progress) {
            for (FileTransferListener listener : getListener()) {
                try {
                    // Progress is forwarded unchanged to each listener in registration order.
                    listener.onFileTransferProgress(id, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onIncomingFileTransfer(String id) {
            for (FileTransferListener listener : getListener()) {
                try {
                    listener.onIncomingFileTransfer(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileTransferComplete(String id, boolean success, int errorCode) {
            for (FileTransferListener listener : getListener()) {
                try {
                    listener.onFileTransferComplete(id, success, errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
            // The same LocationShareInfo object is passed to every listener in turn.
            for (FileTransferListener listener : getListener()) {
                try {
                    listener.onLocationShareReceived(locationShareInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLocationPullReceived(String from, String id) {
            for (FileTransferListener listener : getListener()) {
                try {
                    // Both strings are passed through in their received positions.
                    listener.onLocationPullReceived(from, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFileTransferFailed(String id) {
            for (FileTransferListener listener : getListener()) {
                try {
                    listener.onFileTransferFailed(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final synchronized FileTransferListener[] getListener() {
        // The copy is taken under the same lock as add and remove, so it never sees a
        // half-finished change. An empty list gives a zero-length array, and the dispatch loops
        // then do nothing. For example, with two listeners registered, a two-element array is
        // returned.
        return (FileTransferListener[]) listeners.toArray(new FileTransferListener[listeners.size()]);
    }

    @Override
    public boolean checkDiskSpace(String source, String saveFolder) {
        try {
            return iService.checkDiskSpace(source, saveFolder);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String[] getOngoingFileTransferList() {
        try {
            return iService.getOngoingFileTransferList();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addMultiple(String[] url, String[] missedCause, String toMsisdn) {
        try {
            iService.addMultiple(url, missedCause, toMsisdn);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendLocationShare(String to, String text, double latitude, double longitude) throws OblafenException {
        try {
            // getResult decides what an error result becomes; the declared OblafenException is how a
            // remote failure can reach the caller.
            return iService.sendLocationShare(to, text, latitude, longitude).getResult();
        } catch (RemoteException e) {
            // Only transport failure lands here and becomes a RuntimeException; an error carried
            // inside the result is left to getResult.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendLocationPull(String to) throws OblafenException {
        try {
            // The remote call returns an IOblafenResult rather than throwing across the boundary;
            // getResult turns it back into a value or an OblafenException.
            return iService.sendLocationPull(to).getResult();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void acceptLocationPull(String id, String text, double latitude, double longitude) {
        try {
            iService.acceptLocationPull(id, text, latitude, longitude);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rejectLocationPull(String id) {
        try {
            iService.rejectLocationPull(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void resumeFileTransfer(String id) {
        try {
            iService.resumeFileTransfer(id);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isFtHttpAvailable() {
        try {
            return iService.isFtHttpAvailable();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void sendShareLocationToGroup(String groupId, String text, double lat, double lon) {
        try {
            // No result comes back, so this call has no OblafenException path.
            iService.sendShareLocationToGroup(groupId, text, lat, lon);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String sendLocationShareToChat(String chatName, String text, double lat, double lon) throws OblafenException {
        try {
            // The chat name is sent as the remote method's first argument; the result is unpacked
            // like sendLocationShare.
            return iService.sendLocationShareToChat(chatName, text, lat, lon).getResult();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
