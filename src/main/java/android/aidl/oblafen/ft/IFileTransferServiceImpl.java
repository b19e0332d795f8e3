/*
 * Presents a remote IFileTransferService as a local FileTransferManager. The constructor registers
 * one FileTransferServiceListenerImpl stub with the remote side. Incoming transfers arrive through
 * it, are wrapped in IFileTransferSessionImpl and are passed to every listener in the synchronized
 * local list. Other calls are forwarded to iService. A RemoteException becomes a RuntimeException,
 * or an OblafenException with code 3 for sendFile.
 */
package android.aidl.oblafen.ft;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.filetransfer.FileTransferManager;
import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.IncomingFileTransferListener;

/**
 * Used for inside access to the instance running remotely
 * It is an implementation of FileTransferManager
 */
public class IFileTransferServiceImpl implements FileTransferManager {

	private IFileTransferService iService;
	private final ArrayList<IncomingFileTransferListener> listeners;

	public IFileTransferServiceImpl(IFileTransferService iService) {
		this.iService = iService;

		// 3 is only the initial capacity; the list grows as listeners are added.
		this.listeners = new ArrayList<IncomingFileTransferListener>(3);

		try {
			// The listener list must exist before this registration because callbacks read it;
			// unlike the emergency wrapper, a failure here is only printed, leaving an instance
			// that receives no incoming transfers.
			iService.setListener(new FileTransferServiceListenerImpl(this));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return "filetransfer";
	}

	public int getState() {
		return 4;
	}

	@Override
	public void terminate() {
		this.iService = null;
		this.listeners.clear();
	}

	@Override
	public void onSignIn() {}

	@Override
	public void onProvisioned() {}

	@Override
	public void onSignOut() {}

	@Override
	public void onInit(OblafenClient client) {}

	@Override
	public void onConnectionStateChanged(int state) {}

	@Override
	public FileTransferSession[] getOngoingFileTransferSessions() {
		try {
			// IDs are fetched first, then each session in its own round trip, so n sessions cost n
			// + 1 binder calls; an ID no longer known remotely by then leaves a null entry.
			final List<String> ids = iService.getOngoingFileTransferIDs();
			int size = ids.size();
			FileTransferSession[] sessions = new FileTransferSession[size];
			for (int i=0; i<size; i++) {
				final String id = ids.get(i);
				sessions[i] = getFileTransferSession(id);
			}
			return sessions;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public FileTransferSession getFileTransferSession(String id) {
		FileTransferSession result;
		try {
			IFileTransferSession session = iService.getFileTransferSession(id);
			result = (session == null ? null : new IFileTransferSessionImpl(session));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return result;
	}

	@Override
	public FileTransferSession sendFile(String remoteUri, String absolutePath, boolean secure) throws OblafenException {
		try {
			IFileTransferSession session = iService.sendFile(remoteUri, absolutePath, secure);

			// A null session means the remote side caught a send failure, and it is reported with
			// the same code 3 as a transport failure.
			if(session == null) {
				throw new OblafenException(3);
			}

			return new IFileTransferSessionImpl(session);
		} catch (RemoteException e) {
			throw new OblafenException(3, e);
		}
	}

	@Override
	public synchronized void addListener(IncomingFileTransferListener listener) {
		// Duplicates are skipped using equals, so adding the same listener twice still delivers
		// each transfer to it once.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(IncomingFileTransferListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns a copy taken under the lock, so callbacks iterate without holding it while listeners
	 * are added or removed.
	 */
	final synchronized IncomingFileTransferListener[] getListeners() {
		return listeners.toArray(new IncomingFileTransferListener[listeners.size()]);
	}

	static class FileTransferServiceListenerImpl extends IFileTransferServiceListener$Stub {
	    final IFileTransferServiceImpl outer;
	    FileTransferServiceListenerImpl(IFileTransferServiceImpl impl) {
	        outer = impl;
	    }

	    @Override
	    public void onIncomingFileTransfer(IFileTransferSession session) {
	    	
	        // A single wrapper is created per incoming transfer and shared by all local listeners.
	        FileTransferSession realSession = new IFileTransferSessionImpl(session);
	        IncomingFileTransferListener[] listeners = outer.getListeners();
	        for(IncomingFileTransferListener l : listeners) {
				l.onIncomingFileTransfer(realSession);
			}
	    }

	}

}
