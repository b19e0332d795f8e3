/*
 * Exposes a local FileTransferSerializedService to remote callers through the Stub: each incoming
 * call is passed straight to the wrapped service, and most return its value unchanged. The
 * constructor also registers this object as a FileTransferListener on that service. Events it then
 * receives are relayed to the single remote listener installed through setListener. Until a
 * listener is set, events are silently dropped. The three location-share methods that return a
 * result wrap either the value or the service's OblafenException in an IOblafenResult, so both
 * outcomes cross the process boundary as data.
 */
package android.aidl.oblafen.ft2;

import android.aidl.nexos.IOblafenException;
import android.aidl.oblafen.IOblafenResult;
import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.ft2.LocationShareInfo;

public class IFileTransferSerializedServiceBinder extends IFileTransferSerializedService$Stub implements FileTransferListener {

    /**
     * Every incoming call delegates here; assigned once by the constructor and never replaced.
     */
    FileTransferSerializedService service;
    /**
     * Only one remote listener is held at a time: setListener replaces rather than adds, so only
     * the most recent caller receives events, and a null value stops delivery.
     */
    IFileTransferSerializedServiceListener listener;

    public IFileTransferSerializedServiceBinder(FileTransferSerializedService service) {

        this.service = service;

        // Registering here means service events start arriving as soon as construction ends, even
        // before any remote listener exists; the null checks in the callbacks cover that gap.
        service.addListener(this);
    }

    @Override
    public String addFile(String target, String url, boolean thumbnail) {
        return service.addFile(target, url, thumbnail);
    }

    @Override public String addFileToGroupChat(String groupId, String url) { return service.addFileToGroupChat(groupId, url); }

    @Override
    public void cancel(String id) {
        service.cancel(id);
    }

    @Override
    public FileTransferInfo getFileTransferInfo(String id) { return service.getFileTransferInfo(id); }

    @Override
    public boolean checkDiskSpace(String source, String saveFolder) {
        return service.checkDiskSpace(source, saveFolder);
    }

    @Override
    public void acceptIncoming(String id, String saveFolder) {
        service.acceptIncoming(id, saveFolder);
    }

    @Override
    public void rejectIncoming(String id) {
        service.rejectIncoming(id);
    }

    @Override
    public String[] getOngoingFileTransferList() {
        return service.getOngoingFileTransferList();
    }

    /**
     * Both arrays and the recipient string are handed over as received, with no length or null
     * checks here.
     */
    @Override
    public void addMultiple(String[] url, String[] missedCause, String toMsisdn) {
        service.addMultiple(url, missedCause, toMsisdn);
    }

    /**
     * The same pattern repeats in every callback below: skip when no remote listener is set, and
     * catch RemoteException, printing it, so that a failed delivery to another process never
     * propagates back into the service that raised the event.
     */
    @Override
    public void onFileTransferStateChanged(String id) {
        if(listener != null){
            try {
                listener.onFileTransferStateChanged(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFileTransferProgress(String id, double progress) {
        if(listener != null){
            try {
                // The progress value crosses the boundary unchanged; nothing here rounds or clamps
                // it.
                listener.onFileTransferProgress(id, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is the remote listener despite its name; passing null disables event relay.
     */
    @Override
    public void setListener(IFileTransferSerializedServiceListener service) {
        listener = service;
    }

    @Override
    public void onIncomingFileTransfer(String id) {
        if(listener != null){
            try {
                listener.onIncomingFileTransfer(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFileTransferComplete(String id, boolean success, int errorCode) {
        if(listener != null){
            try {
                listener.onFileTransferComplete(id, success, errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IOblafenResult sendLocationShare(String to, String text, double latitude, double longitude) {
        try {
            // Success and failure both travel back in an IOblafenResult, so the service's exception
            // reaches the client as a value instead of being printed and lost.
            return new IOblafenResult(service.sendLocationShare(to, text, latitude, longitude));
        } catch (OblafenException e) {
            // The exception is printed here and also returned inside the result, so the client
            // still sees the failure.
            e.printStackTrace();
            return new IOblafenResult(new IOblafenException(e));
        }
    }

    /**
     * Same wrapping as sendLocationShare: a service OblafenException becomes an error
     * IOblafenResult instead of escaping the call.
     */
    @Override
    public IOblafenResult sendLocationPull(String to) {
        try {
            return new IOblafenResult(service.sendLocationPull(to));
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenResult(new IOblafenException(e));
        }
    }

    @Override
    public void acceptLocationPull(String id, String text, double latitude, double longitude){
        service.acceptLocationPull(id, text, latitude, longitude);
    }

    @Override
    public void rejectLocationPull(String id) {
        service.rejectLocationPull(id);
    }

    @Override
    public void resumeFileTransfer(String id) {
        service.resumeFileTransfer(id);
    }

    @Override
    public boolean isFtHttpAvailable() {
        return service.isFtHttpAvailable();
    }

    @Override
    public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
        if(listener != null){
            try {
                listener.onLocationShareReceived(locationShareInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationPullReceived(String from, String text) {
        if(listener != null) {
            try {
                listener.onLocationPullReceived(from, text);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFileTransferFailed(String id) {
        if(listener != null) {
            try {
                listener.onFileTransferFailed(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike sendLocationShareToChat, this method has no result and no wrapping, so any exception
     * from the service is not turned into an IOblafenResult.
     */
    @Override
    public void sendShareLocationToGroup(String groupId, String text, double latitude, double longitude) {
        service.sendShareLocationToGroup(groupId, text, latitude, longitude);
    }

    /**
     * Mirrors sendLocationShare for a chat target: the success value or the wrapped
     * OblafenException comes back in one IOblafenResult.
     */
    @Override
    public IOblafenResult sendLocationShareToChat(String chatId, String text, double latitude, double longitude) {
        try {
            return new IOblafenResult(service.sendLocationShareToChat(chatId, text, latitude, longitude));
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenResult(new IOblafenException(e));
        }
    }
}
