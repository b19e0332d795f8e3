/*
 * Interface to a remote client service, reached through Binder. It hands out per-feature
 * sub-service interfaces (audio, chat, file transfer, telephony, voicemail and others), reads and
 * writes configuration, and drives provisioning, registration, sign-in and emergency-address
 * operations. Every method declares RemoteException, so each call must be ready for the remote
 * side failing or going away.
 */
package android.aidl.nexos;

import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.avatars.IAvatarService;
import android.aidl.oblafen.buddylist.IBuddyListService;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.im.IInstantMessagingService;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.nexos.test.IProbeService;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.EmergencyAddress;
import oblafen.RegInfoContact;
import oblafen.utils.ClientVersion;

/**
 * Extending IInterface means implementations supply asBinder, which lets the object pass across
 * Binder.
 */
public abstract interface IOblafenClient extends IInterface
{
  /**
   * Acts on an end-user message identified by messageId and sends text input with it;
   * rejectEndUserMessage takes only the id.
   */
  public abstract void acceptEndUserMessage(String messageId, String input)
    throws RemoteException;

  public abstract void clearProvPersonalData(int type)
    throws RemoteException;

  public abstract void clearProvisioningData()
    throws RemoteException;

  public abstract void disableVoiceCallingTags()
    throws RemoteException;

  public abstract String formatToLocalPhoneNumber(String phoneNumber)
    throws RemoteException;

  /**
   * The int format picks the output form; its values are defined by the implementation, not here.
   */
  public abstract String formatUriFromPhoneNumber(String phoneNumber, int format)
    throws RemoteException;

  public abstract IAudioManagerService getAudioManagerService()
    throws RemoteException;

  public abstract IAvatarService getAvatarService()
    throws RemoteException;

  public abstract IBuddyListService getBuddyListService()
    throws RemoteException;

  public abstract ClientVersion getClientVersion()
    throws RemoteException;

  /**
   * Reads one configuration value by a single string key; setConfig writes by the same kind of
   * key.
   */
  public abstract String getConfig(String key)
    throws RemoteException;

  public abstract String getConnectedProxy()
    throws RemoteException;

  public abstract String getConnectionFeatureTag()
    throws RemoteException;

  /**
   * Returned as an int code; notifyConnectionChanged takes a state of the same type.
   */
  public abstract int getConnectionState()
    throws RemoteException;

  public abstract IContactManagementService getContactManagementService()
    throws RemoteException;

  public abstract String getCoolVoiceDialString(String number)
    throws RemoteException;

  public abstract String getDeviceName()
    throws RemoteException;

  public abstract String getDisplayName()
    throws RemoteException;

  public abstract EmergencyAddress[] getEmergencyAddresses()
    throws RemoteException;

  public abstract IEmergencyService getEmergencyService()
    throws RemoteException;

  public abstract IFileTransferSerializedService getFileTransferSerializedService()
    throws RemoteException;

  public abstract IFileTransferService getFileTransferService()
    throws RemoteException;

  public abstract IGuestAccountService getGuestAccountService()
    throws RemoteException;

  public abstract IHistoryService getHistoryService()
    throws RemoteException;

  public abstract IInstantMessagingService getIMService()
    throws RemoteException;

  public abstract String getLocalIp()
    throws RemoteException;

  public abstract String getLocalUserUri()
    throws RemoteException;

  /**
   * Array form of getLocalUserUri, for a user who may have more than one URI.
   */
  public abstract String[] getLocalUserUris()
    throws RemoteException;

  public abstract ILocationService getLocationService()
    throws RemoteException;

  public abstract IMediaService getMediaService()
    throws RemoteException;

  public abstract IMessageStoreService getMessageStoreService()
    throws RemoteException;

  /**
   * Addresses a value by path plus key, a two-level lookup unlike the single-key getConfig.
   */
  public abstract String getOmaAcsConfig(String path, String key)
    throws RemoteException;

  public abstract IProbeService getProbeService()
    throws RemoteException;

  public abstract String getProvProtocol()
    throws RemoteException;

  public abstract String getProvUrl()
    throws RemoteException;

  public abstract IProvisioningManager getProvisionService()
    throws RemoteException;

  public abstract IRcsGroupChatService getRcsGroupChatService()
    throws RemoteException;

  public abstract IRcsMessagingService getRcsMessagingService()
    throws RemoteException;

  /**
   * Returns an array of RegInfoContact objects rather than strings.
   */
  public abstract RegInfoContact[] getRegInfoContact()
    throws RemoteException;

  public abstract ISessionService getSessionService()
    throws RemoteException;

  public abstract ISnasService getSnasService()
    throws RemoteException;

  public abstract ITelephonyService getTelephonyService()
    throws RemoteException;

  /**
   * Declared void, so the call itself returns no token to the caller.
   */
  public abstract void getVMAAspToken()
    throws RemoteException;

  public abstract IVideoShareService getVideoShareService()
    throws RemoteException;

  public abstract IVoicemailService getVoicemailService()
    throws RemoteException;

  public abstract IWhiteboardService getWhiteboardService()
    throws RemoteException;

  public abstract void invokeOnWebPageRedirected(String url)
    throws RemoteException;

  public abstract boolean isCoolVoiceEnabled()
    throws RemoteException;

  public abstract boolean isProvisioned()
    throws RemoteException;

  public abstract boolean isSignInTimingOut()
    throws RemoteException;

  public abstract boolean isWiFiCallingEnabled()
    throws RemoteException;

  /**
   * Takes the new state as an int, the same type getConnectionState returns.
   */
  public abstract void notifyConnectionChanged(int state)
    throws RemoteException;

  /**
   * Forwards a key code across Binder; the boolean result follows Android's key-event convention
   * of reporting whether the key was handled.
   */
  public abstract boolean onKeyDown(int keyCode)
    throws RemoteException;

  public abstract boolean onKeyUp(int keyCode)
    throws RemoteException;

  public abstract void provisioning()
    throws RemoteException;

  public abstract void reProvisioning()
    throws RemoteException;

  public abstract void refreshRegistration()
    throws RemoteException;

  public abstract void rejectEndUserMessage(String messageId)
    throws RemoteException;

  public abstract void removePridRequest(String prid)
    throws RemoteException;

  public abstract void renewSPCToken()
    throws RemoteException;

  public abstract void resetProvisioningData()
    throws RemoteException;

  public abstract void resetRegisterTags()
    throws RemoteException;

  /**
   * Answers a confirmation by message id with an int response code and accompanying text input.
   */
  public abstract void responseEndUserConfirmation(String messageId, int response, String input)
    throws RemoteException;

  /**
   * Takes an int option, as resumeSigninWithoutWifi does.
   */
  public abstract void resumeSignIn(int option)
    throws RemoteException;

  public abstract void resumeSigninWithoutWifi(int option)
    throws RemoteException;

  public abstract void sendEmergencyAddressRequest()
    throws RemoteException;

  public abstract void sendGetPridsRequest()
    throws RemoteException;

  /**
   * Writes one configuration value by key; the counterpart of getConfig.
   */
  public abstract void setConfig(String key, String value)
    throws RemoteException;

  public abstract void setDeviceName(String name)
    throws RemoteException;

  public abstract void setDisplayName(String name)
    throws RemoteException;

  /**
   * Takes all addresses as one String with a save flag, unlike validateAddress, which takes an
   * EmergencyAddress object.
   */
  public abstract void setEmergencyAddresses(String addresses, boolean save)
    throws RemoteException;

  /**
   * Passes each address part as its own String, followed by a validate flag.
   */
  public abstract void setInputProvisioningAddress(String name, String houseNumber, String street, String location, String city, String state, String zip, boolean validate)
    throws RemoteException;

  /**
   * Setter paired with isWiFiCallingEnabled.
   */
  public abstract void setWiFiCallingEnabled(boolean enabled)
    throws RemoteException;

  /**
   * Takes no arguments; stopPcapTrace is the matching call.
   */
  public abstract void startPcapTrace()
    throws RemoteException;

  public abstract void stopPcapTrace()
    throws RemoteException;

  /**
   * Takes a structured EmergencyAddress and a save flag, and returns a boolean result.
   */
  public abstract boolean validateAddress(EmergencyAddress address, boolean save)
    throws RemoteException;
}
