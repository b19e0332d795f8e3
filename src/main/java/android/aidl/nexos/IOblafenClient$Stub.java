/*
 * Receives IOblafenClient calls that arrive as Binder transactions and turns each into a call on
 * the abstract interface methods that a subclass implements. A caller first obtains an
 * IOblafenClient from asInterface. It gets this object itself when the binder lives in the same
 * process, and otherwise an IOblafenClient$Stub$Proxy wrapped around the remote binder. Remote
 * calls reach onTransact with a numeric code. The matching case checks the interface token, reads
 * arguments from data in a fixed order, calls the method, then writes a no-exception header
 * followed by the result into reply. Service getters return other Binder interfaces, so their
 * replies carry live binders that the caller then talks to directly.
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
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.EmergencyAddress;
import oblafen.RegInfoContact;
import oblafen.utils.ClientVersion;

/**
 * Server-side Binder skeleton for IOblafenClient. Subclasses implement the interface methods, and
 * onTransact decodes incoming calls into those methods and encodes their results.
 */
public abstract class IOblafenClient$Stub extends Binder implements IOblafenClient
{
   /**
    * Interface token for this contract. The same text appears literally in the constructor, in
    * asInterface, in each enforceInterface check and in the reply to the interface query code.
    * Changing it therefore means changing all of those places, and every sender that writes the
    * token must change too, because both sides must agree exactly.
    */
   private static final String DESCRIPTOR = "android.aidl.nexos.IOblafenClient";
   /**
    * Transaction codes, one per interface method, running from 1 (the value of
    * IBinder.FIRST_CALL_TRANSACTION) up to 76. onTransact switches on the bare numbers, so each
    * constant must equal its case label: TRANSACTION_formatUriFromPhoneNumber is 12, and case 12
    * is the one that reads a phone number and a format. The codes are part of the wire contract,
    * so renumbering one makes existing callers reach a different method.
    */
   static final int TRANSACTION_acceptEndUserMessage = 13;
   static final int TRANSACTION_clearProvPersonalData = 71;
   static final int TRANSACTION_clearProvisioningData = 50;
   static final int TRANSACTION_disableVoiceCallingTags = 59;
   static final int TRANSACTION_formatToLocalPhoneNumber = 49;
   static final int TRANSACTION_formatUriFromPhoneNumber = 12;
   static final int TRANSACTION_getAudioManagerService = 41;
   static final int TRANSACTION_getAvatarService = 22;
   static final int TRANSACTION_getBuddyListService = 20;
   static final int TRANSACTION_getClientVersion = 19;
   static final int TRANSACTION_getConfig = 7;
   static final int TRANSACTION_getConnectedProxy = 73;
   static final int TRANSACTION_getConnectionFeatureTag = 2;
   static final int TRANSACTION_getConnectionState = 1;
   static final int TRANSACTION_getContactManagementService = 29;
   static final int TRANSACTION_getCoolVoiceDialString = 44;
   static final int TRANSACTION_getDeviceName = 69;
   static final int TRANSACTION_getDisplayName = 55;
   static final int TRANSACTION_getEmergencyAddresses = 61;
   static final int TRANSACTION_getEmergencyService = 32;
   static final int TRANSACTION_getFileTransferSerializedService = 28;
   static final int TRANSACTION_getFileTransferService = 27;
   static final int TRANSACTION_getGuestAccountService = 31;
   static final int TRANSACTION_getHistoryService = 23;
   static final int TRANSACTION_getIMService = 21;
   static final int TRANSACTION_getLocalIp = 5;
   static final int TRANSACTION_getLocalUserUri = 3;
   static final int TRANSACTION_getLocalUserUris = 4;
   static final int TRANSACTION_getLocationService = 42;
   static final int TRANSACTION_getMediaService = 25;
   static final int TRANSACTION_getMessageStoreService = 39;
   static final int TRANSACTION_getOmaAcsConfig = 52;
   static final int TRANSACTION_getProbeService = 40;
   static final int TRANSACTION_getProvProtocol = 57;
   static final int TRANSACTION_getProvUrl = 56;
   static final int TRANSACTION_getProvisionService = 36;
   static final int TRANSACTION_getRcsGroupChatService = 37;
   static final int TRANSACTION_getRcsMessagingService = 33;
   static final int TRANSACTION_getRegInfoContact = 62;
   static final int TRANSACTION_getSessionService = 38;
   static final int TRANSACTION_getSnasService = 26;
   static final int TRANSACTION_getTelephonyService = 34;
   static final int TRANSACTION_getVMAAspToken = 74;
   static final int TRANSACTION_getVideoShareService = 35;
   static final int TRANSACTION_getVoicemailService = 24;
   static final int TRANSACTION_getWhiteboardService = 30;
   static final int TRANSACTION_invokeOnWebPageRedirected = 58;
   static final int TRANSACTION_isCoolVoiceEnabled = 43;
   static final int TRANSACTION_isProvisioned = 8;
   static final int TRANSACTION_isSignInTimingOut = 18;
   static final int TRANSACTION_isWiFiCallingEnabled = 45;
   static final int TRANSACTION_notifyConnectionChanged = 11;
   static final int TRANSACTION_onKeyDown = 76;
   static final int TRANSACTION_onKeyUp = 75;
   static final int TRANSACTION_provisioning = 9;
   static final int TRANSACTION_reProvisioning = 10;
   static final int TRANSACTION_refreshRegistration = 53;
   static final int TRANSACTION_rejectEndUserMessage = 14;
   static final int TRANSACTION_removePridRequest = 67;
   static final int TRANSACTION_renewSPCToken = 70;
   static final int TRANSACTION_resetProvisioningData = 51;
   static final int TRANSACTION_resetRegisterTags = 60;
   static final int TRANSACTION_responseEndUserConfirmation = 15;
   static final int TRANSACTION_resumeSignIn = 16;
   static final int TRANSACTION_resumeSigninWithoutWifi = 17;
   static final int TRANSACTION_sendEmergencyAddressRequest = 66;
   static final int TRANSACTION_sendGetPridsRequest = 65;
   static final int TRANSACTION_setConfig = 6;
   static final int TRANSACTION_setDeviceName = 68;
   static final int TRANSACTION_setDisplayName = 54;
   static final int TRANSACTION_setEmergencyAddresses = 63;
   static final int TRANSACTION_setInputProvisioningAddress = 72;
   static final int TRANSACTION_setWiFiCallingEnabled = 46;
   static final int TRANSACTION_startPcapTrace = 47;
   static final int TRANSACTION_stopPcapTrace = 48;
   static final int TRANSACTION_validateAddress = 64;
   
   /**
    * Registers this object as the local implementation for the descriptor. After this,
    * queryLocalInterface on this binder returns the object itself, and asInterface in the same
    * process skips the proxy.
    */
   public IOblafenClient$Stub() {
      this.attachInterface(this, "android.aidl.nexos.IOblafenClient");
   }
   
   /**
    * Maps a binder to an IOblafenClient. A null binder gives null. A binder owned by this process
    * yields the implementation itself, so calls are plain Java calls with no parceling. Any other
    * binder is wrapped in a proxy that forwards each call as a transaction.
    */
   public static IOblafenClient asInterface(IBinder binder) {
      IOblafenClient client;
      if(binder == null) {
         client = null;
      } else {
         // queryLocalInterface returns the attached object only when binder belongs to this
         // process and was registered under this descriptor; for a binder from another process it
         // returns null.
         IInterface localInterface = binder.queryLocalInterface("android.aidl.nexos.IOblafenClient");
         // The instanceof check protects against a local object that was registered under this
         // descriptor but does not implement IOblafenClient. Such an object is wrapped in a proxy
         // instead of being cast.
         if(localInterface != null && localInterface instanceof IOblafenClient) {
            client = (IOblafenClient)localInterface;
         } else {
            // Each call made through this wrapper becomes a transaction on binder and is decoded
            // by onTransact of the object that owns it.
            client = new IOblafenClient$Stub$Proxy(binder);
         }
      }
      return client;
   }
   
   /**
    * Returning this lets the framework send the stub itself whenever the interface is written into
    * a Parcel, for example through writeStrongBinder.
    */
   @Override
   public IBinder asBinder() {
      return this;
   }
   
   /**
    * Dispatches one incoming transaction. Every handled case follows the same order:
    * enforceInterface on data, read the arguments, call the implementation, writeNoException, then
    * write any result. The header must come before the result because the receiving side reads the
    * header first and only then the value. If the implementation throws, writeNoException is never
    * reached and the exception propagates out of onTransact.
    */
   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // result starts true and is reassigned only in the default branch, so every explicit case
      // reports the transaction as handled. The boolean conversions below also use it as the value
      // true, which holds because nothing inside those cases reassigns it.
      boolean result = true;
      switch(code) {
      case 1:
         // enforceInterface reads the interface token the sender wrote first and throws
         // SecurityException when it differs from the descriptor, so a parcel meant for another
         // interface is rejected before any argument is read. Every case repeats this as its first
         // step because the token sits at the start of data.
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         int connectionState = this.getConnectionState();
         // The status header goes in before the int, so the receiver reads it, finds no exception,
         // and then reads the connection state as the next int.
         reply.writeNoException();
         reply.writeInt(connectionState);
         break;
      case 2:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String connectionFeatureTag = this.getConnectionFeatureTag();
         reply.writeNoException();
         reply.writeString(connectionFeatureTag);
         break;
      case 3:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String localUserUri = this.getLocalUserUri();
         reply.writeNoException();
         reply.writeString(localUserUri);
         break;
      case 4:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // writeStringArray writes the length and then each string. A null array is written with
         // length -1, so the receiver can tell a null array from an empty one.
         String[] localUserUris = this.getLocalUserUris();
         reply.writeNoException();
         reply.writeStringArray(localUserUris);
         break;
      case 5:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String localIp = this.getLocalIp();
         reply.writeNoException();
         reply.writeString(localIp);
         break;
      case 6:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Arguments are read in the order the sender wrote them: key first, then value. Both are
         // strings, so swapping these two reads would raise no error and would silently pass the
         // value as the key and the key as the value.
         String configKey = data.readString();
         String configValue = data.readString();
         this.setConfig(configKey, configValue);
         reply.writeNoException();
         break;
      case 7:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // A null key written by the sender is read back as null and handed to getConfig as is;
         // this stub does not replace it with an empty string.
         String requestedKey = data.readString();
         String config = this.getConfig(requestedKey);
         reply.writeNoException();
         reply.writeString(config);
         break;
      case 8:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         boolean provisioned = this.isProvisioned();
         reply.writeNoException();
         // Booleans travel as ints: true becomes 1 and false becomes 0, and the receiving side
         // reads any nonzero int as true.
         int provisionedValue;
         if(provisioned) {
            provisionedValue = 1;
         } else {
            provisionedValue = 0;
         }

         reply.writeInt(provisionedValue);
         break;
      case 9:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // provisioning takes no arguments, so the parcel holds only the token. The reply carries
         // just the header, which still tells a waiting caller that the call returned without
         // throwing.
         this.provisioning();
         reply.writeNoException();
         break;
      case 10:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.reProvisioning();
         reply.writeNoException();
         break;
      case 11:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The int is passed through unchanged. This stub applies no range check, so any value the
         // sender writes reaches notifyConnectionChanged.
         int connection = data.readInt();
         this.notifyConnectionChanged(connection);
         reply.writeNoException();
         break;
      case 12:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The string comes before the int in data. A sender that wrote them the other way round
         // would have both values misread.
         String phoneNumber = data.readString();
         int uriFormat = data.readInt();
         String formattedUri = this.formatUriFromPhoneNumber(phoneNumber, uriFormat);
         reply.writeNoException();
         // writeString accepts null, so a null formatted URI reaches the caller as null rather
         // than as an empty string.
         reply.writeString(formattedUri);
         break;
      case 13:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Two strings are read in order and passed positionally; the sender must write the
         // message id first, then the second value.
         String acceptMessageId = data.readString();
         String acceptMessageValue = data.readString();
         this.acceptEndUserMessage(acceptMessageId, acceptMessageValue);
         reply.writeNoException();
         break;
      case 14:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String rejectMessageId = data.readString();
         this.rejectEndUserMessage(rejectMessageId);
         reply.writeNoException();
         break;
      case 15:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Three values arrive in a fixed order (string, int, string). The middle int is handed
         // over exactly as read, with no check on its value.
         String confirmationId = data.readString();
         int confirmationResponse = data.readInt();
         String confirmationText = data.readString();
         this.responseEndUserConfirmation(confirmationId, confirmationResponse, confirmationText);
         reply.writeNoException();
         break;
      case 16:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The mode int is forwarded without validation; the same holds for
         // resumeSigninWithoutWifi in the next case.
         int resumeMode = data.readInt();
         this.resumeSignIn(resumeMode);
         reply.writeNoException();
         break;
      case 17:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         int resumeWithoutWifiMode = data.readInt();
         this.resumeSigninWithoutWifi(resumeWithoutWifiMode);
         reply.writeNoException();
         break;
      case 18:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         boolean signInTimingOut = this.isSignInTimingOut();
         reply.writeNoException();
         // Here the 1 or 0 is held in a byte, but writeInt widens it. The bytes sent are therefore
         // the same four-byte 1 or 0 as in the other boolean replies, and the receiver needs no
         // special case.
         byte signInTimingOutValue;
         if(signInTimingOut) {
            signInTimingOutValue = (byte)1;
         } else {
            signInTimingOutValue = (byte)0;
         }

         reply.writeInt(signInTimingOutValue);
         break;
      case 19:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         ClientVersion clientVersion = this.getClientVersion();
         reply.writeNoException();
         // A parcelable result is preceded by a presence marker. The reply holds 1 followed by the
         // object's fields, or a lone 0 when getClientVersion returns null. The flag 1 passed to
         // writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a
         // return value.
         if(clientVersion != null) {
            reply.writeInt(1);
            clientVersion.writeToParcel(reply, 1);
         } else {
            reply.writeInt(0);
         }
         break;
      case 20:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Service getters send a live reference, not a copy: writeStrongBinder puts the service's
         // binder into the reply, so the caller's later calls reach that very service object. A
         // null service is written as a null binder and arrives as null, so a caller must cope
         // with a service that is not available. The same pattern repeats for every case from 20
         // to 42.
         IBuddyListService buddyListService = this.getBuddyListService();
         reply.writeNoException();
         IBinder buddyListBinder;
         if(buddyListService != null) {
            // asBinder gives the object that carries the service's own transactions. The receiver
            // wraps it with that service type's asInterface, not with this one.
            buddyListBinder = buddyListService.asBinder();
         } else {
            buddyListBinder = null;
         }

         reply.writeStrongBinder(buddyListBinder);
         break;
      case 21:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IInstantMessagingService imService = this.getIMService();
         reply.writeNoException();
         IBinder imBinder;
         if(imService != null) {
            imBinder = imService.asBinder();
         } else {
            imBinder = null;
         }

         reply.writeStrongBinder(imBinder);
         break;
      case 22:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IAvatarService avatarService = this.getAvatarService();
         reply.writeNoException();
         IBinder avatarBinder;
         if(avatarService != null) {
            avatarBinder = avatarService.asBinder();
         } else {
            avatarBinder = null;
         }

         reply.writeStrongBinder(avatarBinder);
         break;
      case 23:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IHistoryService historyService = this.getHistoryService();
         reply.writeNoException();
         IBinder historyBinder;
         if(historyService != null) {
            historyBinder = historyService.asBinder();
         } else {
            historyBinder = null;
         }

         reply.writeStrongBinder(historyBinder);
         break;
      case 24:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IVoicemailService voicemailService = this.getVoicemailService();
         reply.writeNoException();
         IBinder voicemailBinder;
         if(voicemailService != null) {
            voicemailBinder = voicemailService.asBinder();
         } else {
            voicemailBinder = null;
         }

         reply.writeStrongBinder(voicemailBinder);
         break;
      case 25:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IMediaService mediaService = this.getMediaService();
         reply.writeNoException();
         IBinder mediaBinder;
         if(mediaService != null) {
            mediaBinder = mediaService.asBinder();
         } else {
            mediaBinder = null;
         }

         reply.writeStrongBinder(mediaBinder);
         break;
      case 26:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         ISnasService snasService = this.getSnasService();
         reply.writeNoException();
         IBinder snasBinder;
         if(snasService != null) {
            snasBinder = snasService.asBinder();
         } else {
            snasBinder = null;
         }

         reply.writeStrongBinder(snasBinder);
         break;
      case 27:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IFileTransferService fileTransferService = this.getFileTransferService();
         reply.writeNoException();
         IBinder fileTransferBinder;
         if(fileTransferService != null) {
            fileTransferBinder = fileTransferService.asBinder();
         } else {
            fileTransferBinder = null;
         }

         reply.writeStrongBinder(fileTransferBinder);
         break;
      case 28:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IFileTransferSerializedService fileTransferSerializedService = this.getFileTransferSerializedService();
         reply.writeNoException();
         IBinder fileTransferSerializedBinder;
         if(fileTransferSerializedService != null) {
            fileTransferSerializedBinder = fileTransferSerializedService.asBinder();
         } else {
            fileTransferSerializedBinder = null;
         }

         reply.writeStrongBinder(fileTransferSerializedBinder);
         break;
      case 29:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IContactManagementService contactManagementService = this.getContactManagementService();
         reply.writeNoException();
         IBinder contactManagementBinder;
         if(contactManagementService != null) {
            contactManagementBinder = contactManagementService.asBinder();
         } else {
            contactManagementBinder = null;
         }

         reply.writeStrongBinder(contactManagementBinder);
         break;
      case 30:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IWhiteboardService whiteboardService = this.getWhiteboardService();
         reply.writeNoException();
         IBinder whiteboardBinder;
         if(whiteboardService != null) {
            whiteboardBinder = whiteboardService.asBinder();
         } else {
            whiteboardBinder = null;
         }

         reply.writeStrongBinder(whiteboardBinder);
         break;
      case 31:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IGuestAccountService guestAccountService = this.getGuestAccountService();
         reply.writeNoException();
         IBinder guestAccountBinder;
         if(guestAccountService != null) {
            guestAccountBinder = guestAccountService.asBinder();
         } else {
            guestAccountBinder = null;
         }

         reply.writeStrongBinder(guestAccountBinder);
         break;
      case 32:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IEmergencyService emergencyService = this.getEmergencyService();
         reply.writeNoException();
         IBinder emergencyBinder;
         if(emergencyService != null) {
            emergencyBinder = emergencyService.asBinder();
         } else {
            emergencyBinder = null;
         }

         reply.writeStrongBinder(emergencyBinder);
         break;
      case 33:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IRcsMessagingService rcsMessagingService = this.getRcsMessagingService();
         reply.writeNoException();
         IBinder rcsMessagingBinder;
         if(rcsMessagingService != null) {
            rcsMessagingBinder = rcsMessagingService.asBinder();
         } else {
            rcsMessagingBinder = null;
         }

         reply.writeStrongBinder(rcsMessagingBinder);
         break;
      case 34:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         ITelephonyService telephonyService = this.getTelephonyService();
         reply.writeNoException();
         IBinder telephonyBinder;
         if(telephonyService != null) {
            telephonyBinder = telephonyService.asBinder();
         } else {
            telephonyBinder = null;
         }

         reply.writeStrongBinder(telephonyBinder);
         break;
      case 35:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IVideoShareService videoShareService = this.getVideoShareService();
         reply.writeNoException();
         IBinder videoShareBinder;
         if(videoShareService != null) {
            videoShareBinder = videoShareService.asBinder();
         } else {
            videoShareBinder = null;
         }

         reply.writeStrongBinder(videoShareBinder);
         break;
      case 36:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The getter is named for a provision service but returns an IProvisioningManager. Only
         // the binder travels, so the receiver must wrap it as an IProvisioningManager.
         IProvisioningManager provisionService = this.getProvisionService();
         reply.writeNoException();
         IBinder provisionBinder;
         if(provisionService != null) {
            provisionBinder = provisionService.asBinder();
         } else {
            provisionBinder = null;
         }

         reply.writeStrongBinder(provisionBinder);
         break;
      case 37:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IRcsGroupChatService rcsGroupChatService = this.getRcsGroupChatService();
         reply.writeNoException();
         IBinder rcsGroupChatBinder;
         if(rcsGroupChatService != null) {
            rcsGroupChatBinder = rcsGroupChatService.asBinder();
         } else {
            rcsGroupChatBinder = null;
         }

         reply.writeStrongBinder(rcsGroupChatBinder);
         break;
      case 38:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         ISessionService sessionService = this.getSessionService();
         reply.writeNoException();
         IBinder sessionBinder;
         if(sessionService != null) {
            sessionBinder = sessionService.asBinder();
         } else {
            sessionBinder = null;
         }

         reply.writeStrongBinder(sessionBinder);
         break;
      case 39:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IMessageStoreService messageStoreService = this.getMessageStoreService();
         reply.writeNoException();
         IBinder messageStoreBinder;
         if(messageStoreService != null) {
            messageStoreBinder = messageStoreService.asBinder();
         } else {
            messageStoreBinder = null;
         }

         reply.writeStrongBinder(messageStoreBinder);
         break;
      case 40:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The probe service comes from a different package than the other services, but it
         // crosses the boundary the same way, as a binder that may be null.
         IProbeService probeService = this.getProbeService();
         reply.writeNoException();
         IBinder probeBinder;
         if(probeService != null) {
            probeBinder = probeService.asBinder();
         } else {
            probeBinder = null;
         }

         reply.writeStrongBinder(probeBinder);
         break;
      case 41:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         IAudioManagerService audioManagerService = this.getAudioManagerService();
         reply.writeNoException();
         IBinder audioManagerBinder;
         if(audioManagerService != null) {
            audioManagerBinder = audioManagerService.asBinder();
         } else {
            audioManagerBinder = null;
         }

         reply.writeStrongBinder(audioManagerBinder);
         break;
      case 42:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         ILocationService locationService = this.getLocationService();
         reply.writeNoException();
         IBinder locationBinder;
         if(locationService != null) {
            locationBinder = locationService.asBinder();
         } else {
            locationBinder = null;
         }

         reply.writeStrongBinder(locationBinder);
         break;
      case 43:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Same 1/0 encoding as the other boolean replies: a true result from isCoolVoiceEnabled
         // is sent as 1.
         boolean coolVoiceEnabled = this.isCoolVoiceEnabled();
         reply.writeNoException();
         int coolVoiceEnabledValue;
         if(coolVoiceEnabled) {
            coolVoiceEnabledValue = 1;
         } else {
            coolVoiceEnabledValue = 0;
         }

         reply.writeInt(coolVoiceEnabledValue);
         break;
      case 44:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // A null dial number written by the sender is read as null and passed on; the returned
         // string, null or not, is written back unchanged.
         String dialNumber = data.readString();
         String coolVoiceDialString = this.getCoolVoiceDialString(dialNumber);
         reply.writeNoException();
         reply.writeString(coolVoiceDialString);
         break;
      case 45:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         boolean wiFiCallingEnabled = this.isWiFiCallingEnabled();
         reply.writeNoException();
         int wiFiCallingEnabledValue;
         if(wiFiCallingEnabled) {
            wiFiCallingEnabledValue = 1;
         } else {
            wiFiCallingEnabledValue = 0;
         }

         reply.writeInt(wiFiCallingEnabledValue);
         break;
      case 46:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The incoming int is turned back into a boolean. Any nonzero value counts as true, not
         // only 1: a sender writing 2 or -1 also enables, and only 0 disables. result is still
         // true here, so it supplies the true value.
         int wiFiCallingFlag = data.readInt();
         boolean enableWiFiCalling;
         if(wiFiCallingFlag != 0) {
            enableWiFiCalling = result;
         } else {
            enableWiFiCalling = false;
         }

         this.setWiFiCallingEnabled(enableWiFiCalling);
         reply.writeNoException();
         break;
      case 47:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Calls with no arguments and no result still get a reply holding the no-exception
         // header, which lets a synchronous caller know the call finished without throwing.
         // stopPcapTrace in the next case works the same way.
         this.startPcapTrace();
         reply.writeNoException();
         break;
      case 48:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.stopPcapTrace();
         reply.writeNoException();
         break;
      case 49:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // One string in, one string out. Nulls pass through in both directions because readString
         // and writeString both carry null.
         String numberToFormat = data.readString();
         String localPhoneNumber = this.formatToLocalPhoneNumber(numberToFormat);
         reply.writeNoException();
         reply.writeString(localPhoneNumber);
         break;
      case 50:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Codes 50 and 51 are distinct calls with no parameters; each maps to its own method, so
         // the code number alone decides whether clearProvisioningData or resetProvisioningData
         // runs.
         this.clearProvisioningData();
         reply.writeNoException();
         break;
      case 51:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.resetProvisioningData();
         reply.writeNoException();
         break;
      case 52:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Two strings are read in order and passed positionally to getOmaAcsConfig. The sender
         // must write them in this same order, since nothing in the parcel labels them.
         String acsConfigKey = data.readString();
         String acsConfigParam = data.readString();
         String omaAcsConfig = this.getOmaAcsConfig(acsConfigKey, acsConfigParam);
         reply.writeNoException();
         reply.writeString(omaAcsConfig);
         break;
      case 53:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.refreshRegistration();
         reply.writeNoException();
         break;
      case 54:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The new display name is forwarded as read, null included; getDisplayName in the next
         // case sends back whatever the implementation returns.
         String newDisplayName = data.readString();
         this.setDisplayName(newDisplayName);
         reply.writeNoException();
         break;
      case 55:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String displayName = this.getDisplayName();
         reply.writeNoException();
         reply.writeString(displayName);
         break;
      case 56:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String provUrl = this.getProvUrl();
         reply.writeNoException();
         reply.writeString(provUrl);
         break;
      case 57:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String provProtocol = this.getProvProtocol();
         reply.writeNoException();
         reply.writeString(provProtocol);
         break;
      case 58:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The redirect URL string is passed through without inspection; any parsing or checking
         // is left to invokeOnWebPageRedirected.
         String redirectUrl = data.readString();
         this.invokeOnWebPageRedirected(redirectUrl);
         reply.writeNoException();
         break;
      case 59:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.disableVoiceCallingTags();
         reply.writeNoException();
         break;
      case 60:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.resetRegisterTags();
         reply.writeNoException();
         break;
      case 61:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // writeTypedArray writes the length, then for each element either a 1 marker followed by
         // its fields (with the return-value flag 1) or a 0 marker for a null element. A null
         // array is written as length -1. The receiver therefore keeps nulls in place and can tell
         // a null array from an empty one.
         EmergencyAddress[] emergencyAddresses = this.getEmergencyAddresses();
         reply.writeNoException();
         reply.writeTypedArray(emergencyAddresses, 1);
         break;
      case 62:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Same typed-array encoding as the emergency addresses, applied to RegInfoContact
         // elements.
         RegInfoContact[] regInfoContacts = this.getRegInfoContact();
         reply.writeNoException();
         reply.writeTypedArray(regInfoContacts, 1);
         break;
      case 63:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The address text is read first and the flag int second. A nonzero flag becomes true and
         // zero becomes false, the same rule as every other boolean argument.
         String emergencyAddressData = data.readString();
         int emergencyFlag = data.readInt();
         boolean emergencyFlagValue;
         if(emergencyFlag != 0) {
            emergencyFlagValue = result;
         } else {
            emergencyFlagValue = false;
         }

         this.setEmergencyAddresses(emergencyAddressData, emergencyFlagValue);
         reply.writeNoException();
         break;
      case 64:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         EmergencyAddress addressToValidate;
         // The first int is a presence marker. If it is nonzero, an EmergencyAddress follows and
         // is built by its CREATOR from the next bytes; if it is zero, the address is null and
         // nothing more is read for it. The marker and any object must be consumed before the flag
         // int, or the flag would be read from the wrong position. validateAddress can therefore
         // receive null.
         if(data.readInt() != 0) {
            addressToValidate = (EmergencyAddress)EmergencyAddress.CREATOR.createFromParcel(data);
         } else {
            addressToValidate = null;
         }

         int validateFlag = data.readInt();
         boolean validateFlagValue;
         if(validateFlag != 0) {
            validateFlagValue = result;
         } else {
            validateFlagValue = false;
         }

         // Worked case: a parcel carrying marker 0 and flag 5 calls validateAddress(null, true),
         // and a true result is sent back as the int 1.
         boolean addressValid = this.validateAddress(addressToValidate, validateFlagValue);
         reply.writeNoException();
         int addressValidValue;
         if(addressValid) {
            addressValidValue = 1;
         } else {
            addressValidValue = 0;
         }

         reply.writeInt(addressValidValue);
         break;
      case 65:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // No arguments and no result; the reply holds only the header.
         // sendEmergencyAddressRequest in the next case is handled the same way.
         this.sendGetPridsRequest();
         reply.writeNoException();
         break;
      case 66:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.sendEmergencyAddressRequest();
         reply.writeNoException();
         break;
      case 67:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The id string is forwarded unchanged, null included, to removePridRequest.
         String pridToRemove = data.readString();
         this.removePridRequest(pridToRemove);
         reply.writeNoException();
         break;
      case 68:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Code 68 sets the device name and code 69 reads it back. They are separate transactions,
         // so a read only sees a prior write if the implementation stores it.
         String newDeviceName = data.readString();
         this.setDeviceName(newDeviceName);
         reply.writeNoException();
         break;
      case 69:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         String deviceName = this.getDeviceName();
         reply.writeNoException();
         reply.writeString(deviceName);
         break;
      case 70:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         this.renewSPCToken();
         reply.writeNoException();
         break;
      case 71:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // The data type int is passed through as read, with no range check here.
         int personalDataType = data.readInt();
         this.clearProvPersonalData(personalDataType);
         reply.writeNoException();
         break;
      case 72:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Seven strings and then one int are read in this exact order and passed positionally.
         // The stub does not know what each part means, so the slot order on the sending side and
         // in setInputProvisioningAddress must match. As elsewhere, a flag int of 0 yields false
         // and any other value yields true.
         String inputAddressPart1 = data.readString();
         String inputAddressPart2 = data.readString();
         String inputAddressPart3 = data.readString();
         String inputAddressPart4 = data.readString();
         String inputAddressPart5 = data.readString();
         String inputAddressPart6 = data.readString();
         String inputAddressPart7 = data.readString();
         int inputAddressFlag = data.readInt();
         boolean inputAddressFlagValue;
         if(inputAddressFlag != 0) {
            inputAddressFlagValue = result;
         } else {
            inputAddressFlagValue = false;
         }

         this.setInputProvisioningAddress(inputAddressPart1, inputAddressPart2, inputAddressPart3, inputAddressPart4, inputAddressPart5, inputAddressPart6, inputAddressPart7, inputAddressFlagValue);
         reply.writeNoException();
         break;
      case 73:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Returns a plain string; a null proxy value is written as null and reaches the caller as
         // null.
         String connectedProxy = this.getConnectedProxy();
         reply.writeNoException();
         reply.writeString(connectedProxy);
         break;
      case 74:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Nothing from this call is written back; the reply holds only the no-exception header.
         this.getVMAAspToken();
         reply.writeNoException();
         break;
      case 75:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         // Code 75 is onKeyUp and 76 is onKeyDown, matching the constants above; swapping them
         // would invert key handling for existing callers. Key codes arrive as plain ints with no
         // range check, and the boolean that comes back is sent as 1 or 0.
         int upKeyCode = data.readInt();
         boolean keyUpHandled = this.onKeyUp(upKeyCode);
         reply.writeNoException();
         int keyUpValue;
         if(keyUpHandled) {
            keyUpValue = 1;
         } else {
            keyUpValue = 0;
         }

         reply.writeInt(keyUpValue);
         break;
      case 76:
         data.enforceInterface("android.aidl.nexos.IOblafenClient");
         int downKeyCode = data.readInt();
         // Same shape as onKeyUp: one int in, and the handled flag goes back as 1 for true or 0
         // for false.
         boolean keyDownHandled = this.onKeyDown(downKeyCode);
         reply.writeNoException();
         int keyDownValue;
         if(keyDownHandled) {
            keyDownValue = 1;
         } else {
            keyDownValue = 0;
         }

         reply.writeInt(keyDownValue);
         break;
      // 1598968902 is the value of IBinder.INTERFACE_TRANSACTION, the query Binder uses to ask
      // which interface a binder implements. Unlike every other case, it runs no enforceInterface
      // and writes no header: the reply is the descriptor alone, since the asker may not yet know
      // the token.
      case 1598968902:
         reply.writeString("android.aidl.nexos.IOblafenClient");
         break;
      default:
         // Any other code goes to Binder.onTransact, which handles the framework's built-in codes
         // and returns false for the rest, telling the sender the transaction was not recognised.
         result = super.onTransact(code, data, reply, flags);
      }

      // true for every case handled above; only the default branch can make it false.
      return result;
   }
}
