/*
 * Gives fixed answers for feeds, comments, photos, friends, XMPP and videocasts through SnasApi.
 * Every List result is null rather than empty, message and URL lookups return null, status and
 * post calls return 0, getPhotoData returns an empty array, and upload, delete, import and
 * unprovision calls do nothing. Nothing is stored, so a photo passed to uploadPhoto cannot be read
 * back through getPhoto or getPhotoData.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.graphics.Bitmap;

import java.util.List;

import oblafen.OblafenClient;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasApi;
import oblafen.snas.SnasMessage;
import oblafen.voicemail.Videocast;

public class SnasServiceVerizon implements SnasApi {
    @Override
    public void onInit(OblafenClient client) {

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
    public void onConnectionStateChanged(int i) {

    }

    @Override
    public List getMessages() {
        // getMessages, fetchMessages and the per-user variants all return null, not an empty list,
        // so null-check before iterating.
        return null;
    }

    @Override
    public List fetchMessages() {
        return null;
    }

    @Override
    public List getMessagesForUser(String s) {
        return null;
    }

    @Override
    public List fetchUserFeed(String s) {
        return null;
    }

    @Override
    public SnasMessage getMessageWithId(String s) {
        return null;
    }

    @Override
    public List getReachableContacts(int i) {
        return null;
    }

    @Override
    public boolean fetchComments(SnasMessage snasMessage) {
        // False for any message, and the SnasMessage passed in is left unchanged.
        return false;
    }

    /**
     * There are two postComment overloads, and both return null whichever form is called.
     */
    public SnasMessage postComment(SnasMessage snasMessage, String s) {
        return null;
    }

    @Override
    public SnasMessage postComment(String s, String s1) {
        return null;
    }

    @Override
    public List getPhotoAlbums(String s, boolean b) {
        return null;
    }

    /**
     * Returns nothing and fills nothing, so the album passed in is left as it was.
     */
    @Override
    public void getPhotoAlbumContent(SnasAlbum snasAlbum) {

    }

    public Bitmap getPhoto(String s, boolean b) {
        return null;
    }

    @Override
    public byte[] getPhotoData(String s, boolean b) {
        // A zero-length array, while getPhoto returns null for the same arguments.
        return new byte[0];
    }

    @Override
    public int getConnectionStatus(int i) {
        // getConnectionStatus, fetchConnectionStatus, getXmppStatus, postToMyFeed, loginXmpp and
        // publishVideo all return 0 regardless of input.
        return 0;
    }

    @Override
    public int fetchConnectionStatus(int i) {
        return 0;
    }

    @Override
    public String getProvisioningUrl(int i) {
        return null;
    }

    @Override
    public void deletePhoto(String s) {

    }

    @Override
    public int getXmppStatus(int i) {
        return 0;
    }

    @Override
    public String getXmppProvisioningUrl(int i) {
        return null;
    }

    @Override
    public List getFriends(int i) {
        return null;
    }

    @Override
    public void importFriends(List list, int i) {

    }

    @Override
    public int postToMyFeed(int i, String s) {
        return 0;
    }

    @Override
    public SnasMessage postToFeed(int i, String s, String s1) {
        return null;
    }

    @Override
    public int loginXmpp(int i) {
        return 0;
    }

    @Override
    public int publishVideo(Videocast videocast) {
        return 0;
    }

    @Override
    public void uploadPhoto(int i, byte[] bytes, String s) {

    }

    @Override
    public void unprovisionSns(int i) {

    }

    @Override
    public void sendVideocastEmail(Videocast videocast, String s, String s1, String s2) {

    }

    @Override
    public void terminate() {

    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}
