/*
 * FileTransferSerializedService is satisfied without transferring anything. Send and share calls
 * return a null id or do nothing, queries give null, false or an empty array, and lifecycle calls
 * are empty. Listeners are not kept, so no transfer or location event is ever delivered.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferSerializedService;

public class FileTransferSerializedServiceVerizon implements FileTransferSerializedService {

    // we don't actually manage any state at this level yet
	public String getName() { return null; }
	public void terminate() { }
	public int getState() { return 0; }
    public void onConnectionStateChanged(int level) { }
    
	public void onInit(OblafenClient api) { }
   	public void onSignIn() { }	
   	public void onSignOut() { }	
   	public void onProvisioned() { }

	@Override
	public String addFile(String uri, String qualifiedFilename,
			boolean attachLocation) {
		// A null id means no transfer was created; cancel, accept or resume calls for any id do
		// nothing.
		return null;
	}

	@Override
	public void addListener(FileTransferListener listener) {
		
	}

	@Override
	public void addMultiple(String[] uris, String[] qualifiedFilenames,
			String chatdbconversationId) {
		
	}

	@Override
	public String addFileToGroupChat(String conversationId,
			String qualifiedFilename) {
		return null;
	}

	@Override
	public void cancel(String transferId) {
		
	}

	@Override
	public void acceptIncoming(String transferId, String tempQualifiedFilename) {
		
	}

	@Override
	public void rejectIncoming(String transferId) {
		
	}

	@Override
	public void resumeFileTransfer(String transferId) {
		
	}

	@Override
	public boolean checkDiskSpace(String location, String filesize) {
		// Always false, whatever location and size are given.
		return false;
	}

	@Override
	public FileTransferInfo getFileTransferInfo(String transferId) {
		// Null for any id, since no transfers are tracked.
		return null;
	}

	@Override
	public String[] getOngoingFileTransferList() {
		// An empty array rather than null, so callers can loop without a null check.
		return new String[0];
	}

	@Override
	public String sendLocationShare(String uri, String text,
			double latitude, double longitude) {
		// Both location-share calls and sendLocationPull give a null id and send nothing.
		return null;
	}

	@Override
	public String sendLocationShareToChat(String chatdbconversationId,
			String text, double latitude, double longitude) {
		return null;
	}

	@Override
	public String sendLocationPull(String uri) {
		return null;
	}

	@Override
	public void acceptLocationPull(String transferId, String contactId,
			double latitude, double longitude) {
		
	}

	@Override
	public void rejectLocationPull(String transferId) {
		
	}

	@Override
	public boolean isFtHttpAvailable() {
		// False, so callers choosing a transfer route will not see HTTP as available.
		return false;
	}

	@Override
	public void sendShareLocationToGroup(String groupId, String title,
			double latitude, double longitude) {
		
	}

	@Override
	public void removeListener(FileTransferListener listener) {
	}
}
