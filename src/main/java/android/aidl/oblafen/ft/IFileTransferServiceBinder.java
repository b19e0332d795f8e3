/*
 * Exposes a local FileTransferManager through the IFileTransferService stub. It registers itself
 * with the manager when constructed and forwards each incoming transfer to the single remote
 * listener set by setListener. Outgoing calls are delegated to the manager, and any resulting
 * session is wrapped in an IFileTransferSessionBinder. getOngoingFileTransferIDs returns only IDs,
 * so a client fetches each session with a separate call.
 */
package android.aidl.oblafen.ft;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.filetransfer.FileTransferManager;
import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.IncomingFileTransferListener;

/**
 * Used for outside access to a local FileTransferManager instance
 * It exposes the FileTransferManager through IFileTransferService
 */
public class IFileTransferServiceBinder extends IFileTransferService.Stub implements IncomingFileTransferListener{
	private final FileTransferManager service;
	private IFileTransferServiceListener listener;

	public IFileTransferServiceBinder(FileTransferManager service) {
		this.service = service;
		// Registration happens at construction, so transfers that arrive before setListener is
		// called find listener null and are not forwarded.
		service.addListener(this);
	}

	@Override
	public IFileTransferSession sendFile(final String destination, final String file, final boolean conference) {
		IFileTransferSessionBinder session = null;
		try {
			FileTransferSession realSession = service.sendFile(destination, file, conference);
			session = new IFileTransferSessionBinder(realSession);
		} catch (OblafenException e) {
			// A send failure is only printed and null is returned; it crosses as a null binder,
			// which IFileTransferServiceImpl.sendFile turns into an OblafenException with code 3.
			e.printStackTrace();
		}
		return session;
	}

	@Override
	public void setListener(final IFileTransferServiceListener listener) {
		// Replaces any earlier listener; null stops forwarding.
		this.listener = listener;
	}

	@Override
	public void onIncomingFileTransfer(FileTransferSession session) {
		if (listener != null) {
			try {
				listener.onIncomingFileTransfer(new IFileTransferSessionBinder(session));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IFileTransferSession getFileTransferSession(final String id) throws RemoteException {
		try {
			final FileTransferSession transfer = service.getFileTransferSession(id);
			// An unknown ID stays null across the binder instead of being wrapped.
			return transfer == null? null : new IFileTransferSessionBinder(transfer);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException();
		}
	}
	
	@Override
	public List getOngoingFileTransferIDs() {
		List<String> ids = new ArrayList<String>();
		// One ID per ongoing session, in the manager's order; two sessions give a two-element
		// list, and none gives an empty list.
		FileTransferSession[] sessions = service.getOngoingFileTransferSessions();
		for(FileTransferSession session : sessions) {
			ids.add(session.getId());
		}

		return ids;
	}

}
