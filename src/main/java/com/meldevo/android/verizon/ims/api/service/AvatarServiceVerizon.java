/*
 * Implements AvatarManager with inert behaviour: every lifecycle and setter method does nothing,
 * and every query returns null, zero or an empty byte array. As a result, no avatar is ever stored
 * or fetched.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.graphics.Bitmap;

import oblafen.OblafenClient;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

public class AvatarServiceVerizon implements AvatarManager {
		
	@Override
	public void onInit(OblafenClient oblafenClient) {
	}
	
	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}
	
	@Override
	public void onSignOut() {
	}

	@Override
	public void onConnectionStateChanged(int state) {
	}

	@Override
	public void terminate() {
	}
	
	@Override
	public byte[] getAvatarDataFromUrl(String url) {
		// Returns a zero-length array rather than null, so a length check sees no data instead of
		// failing.
		return new byte[0];
	}

	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public void postAvatarPhoto(byte[] photoData) {
	}
	
	public int getState() {
		return 0;
	}

	public Bitmap getAvatarFromUrl(String url) {
		return null;
	}

	@Override
	public void setAvatar(String sipAddress, String contentType, boolean needSync) {
	}

	@Override
	public String getAvatarPath(String sipAddress) {
		return null;
	}

	@Override
	public void removeAvatar() {
	}

	public Bitmap getAvatar(Buddy buddy) {
		return null;
	}
}
