/*
 * Exposes the in-process OblafenClient to other apps over Binder by extending the generated
 * IOblafenClient stub. Most calls are forwarded unchanged to the wrapped client. Each service
 * getter looks a service up by a string key through client.getService, wraps it in a matching
 * binder object on first use and caches that binder in a field, so later calls return the same
 * instance. A failed lookup is printed and leaves the field null, so the getter returns null and
 * the next call tries again. The context is used only by the private helpers that resolve the
 * calling package and read package signatures.
 */
package android.aidl.nexos;

import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.audio.IAudioManagerServiceBinder;
import android.aidl.oblafen.avatars.IAvatarService;
import android.aidl.oblafen.avatars.IAvatarServiceBinder;
import android.aidl.oblafen.buddylist.IBuddyListService;
import android.aidl.oblafen.buddylist.IBuddyListServiceBinder;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreServiceBinder;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsGroupChatServiceBinder;
import android.aidl.oblafen.chat.IRcsMessagingService;
import android.aidl.oblafen.chat.IRcsMessagingServiceBinder;
import android.aidl.oblafen.contacts.IContactManagementService;
import android.aidl.oblafen.contacts.IContactManagementServiceBinder;
import android.aidl.oblafen.emergency.IEmergencyService;
import android.aidl.oblafen.emergency.IEmergencyServiceBinder;
import android.aidl.oblafen.ft.IFileTransferService;
import android.aidl.oblafen.ft.IFileTransferServiceBinder;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.ft2.IFileTransferSerializedServiceBinder;
import android.aidl.oblafen.guestaccounts.IGuestAccountService;
import android.aidl.oblafen.guestaccounts.IGuestAccountServiceBinder;
import android.aidl.oblafen.history.IHistoryService;
import android.aidl.oblafen.history.IHistoryServiceBinder;
import android.aidl.oblafen.im.IInstantMessagingService;
import android.aidl.oblafen.im.IInstantMessagingServiceBinder;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.location.ILocationServiceBinder;
import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaServiceBinder;
import android.aidl.oblafen.provisioning.IProvisionMangerBinder;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.session.ISessionServiceBinder;
import android.aidl.oblafen.snas.ISnasService;
import android.aidl.oblafen.snas.ISnasServiceBinder;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyServiceBinder;
import android.aidl.nexos.test.IProbeService;
import android.aidl.nexos.test.IProbeServiceBinder;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareServiceBinder;
import android.aidl.oblafen.voicemail.IVoicemailService;
import android.aidl.oblafen.voicemail.IVoicemailServiceBinder;
import android.aidl.oblafen.whiteboard.IWhiteboardService;
import android.aidl.oblafen.whiteboard.IWhiteboardServiceBinder;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.RegInfoContact;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.BuddyService;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryService;
import oblafen.im.IMManager;
import oblafen.filetransfer.FileTransferManager;
import oblafen.telephony.TelephonyService;
import oblafen.utils.ClientVersion;
import oblafen.voicemail.VoicemailService;
import oblafen.contacts.ContactManagementService;
import oblafen.media.MediaService;
import oblafen.snas.SnasApi;
import oblafen.videoshare.VideoShareService;
import oblafen.whiteboard.WhiteboardService;
import oblafen.refer.ReferManager;
import oblafen.emergency.EmergencyService;
import oblafen.probe.ProbeService;
import oblafen.audio.AudioManagerService;
import oblafen.location.LocationService;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.provisioning.ProvisioningController;

public class IOblafenClientBinder extends IOblafenClient$Stub {
	/**
	 * Backing client for every delegated call and the source of every service object except the
	 * session service, which is built without it.
	 */
	private final OblafenClient client;
	/**
	 * Used only to reach the PackageManager for the caller and signature lookups.
	 */
	private final Context context;
	/**
	 * Lazily filled binder caches, one per service; each stays null until its getter succeeds, and
	 * nothing in this class clears one afterwards.
	 */
	private IBuddyListService buddyListService;
	private IGuestAccountService guestAccountService;
	private IAudioManagerService audioManagerService;
	private IInstantMessagingService imService;
	private IAvatarService avatarService;
	private IHistoryService historyService;
	private IVoicemailService voicemailService;
	private IMediaService mediaService;
	private ISnasService snasService;
	private IFileTransferService ftService;
	private IContactManagementService contactMgmtService;
	private IWhiteboardService whiteboardService;
	private IVideoShareService videoShareService;
	private IEmergencyService emergencyService;
	private IRcsMessagingService rcsMessagingService;
	private IProbeService probeService;
	/**
	 * Declared with the binder class rather than the interface type, unlike the other caches;
	 * getMessageStoreService still hands it out as IMessageStoreService.
	 */
	private IMessageStoreServiceBinder messageStoreService;
	private ITelephonyService telephonyService;
	private IProvisioningManager provisionManger;
	private IRcsGroupChatService groupChatService;
	private IFileTransferSerializedService ftSerilizedService;
	private ILocationService locationService;
    /**
     * Filled on the first call without any client lookup, so unlike the other caches it cannot
     * stay null after its getter runs.
     */
    private ISessionServiceBinder sessionService;

	/**
	 * Only stores its arguments; no service is looked up or wrapped until the matching getter is
	 * first called.
	 */
	public IOblafenClientBinder(OblafenClient client, Context context) {
		super();
		this.client = client;
		this.context = context;
	}

	public IBuddyListService getBuddyListService() {
		// Only the first successful call builds the wrapper; if getService throws, the exception
		// is printed, the field stays null, null is returned to the caller and the next call
		// retries the lookup.
		if (buddyListService == null)
			try {
				// The cast expects a BuddyService under the key buddylist; any other type there
				// raises ClassCastException, which this catch does not handle, so it propagates
				// out of the getter.
				BuddyService buddyService = (BuddyService) client.getService("buddylist");
				buddyListService = new IBuddyListServiceBinder(buddyService);
			} catch (OblafenException ne) {
				ne.printStackTrace();
			}
		return buddyListService;
	}
	
	// Compares the caller's signatures with those of the two permission packages; the match results are not used
	private void signatureCheck() {
		// Any failure inside, such as an unknown package name raising NameNotFoundException or an
		// empty signature array making index 0 fail, is turned into a bare SecurityException with
		// no message.
		try {
			// Only the first signature of each permission package is compared, so a package signed
			// with several certificates is matched on its first one alone.
			String sig1 = getSignature("sec.perm1")[0];
			String sig2 = getSignature("sec.perm2")[0];
			
			String callerPackageName = getCallingPackageName();
			// Every signature of the caller is checked; for example, a caller signed with two
			// certificates sets sigMatch1 if either of them equals sig1.
			String[] signatures = getSignature(callerPackageName);
			boolean sigMatch1 = false;
			boolean sigMatch2 = false;
			for (String sig : signatures) {
				if (sig1.equals(sig)) {
					sigMatch1 = true;
				}
				if (sig2.equals(sig)) {
					sigMatch2 = true;
				}
			}
			
		} catch (Exception e) {
			throw new SecurityException();
		}
	}
	
	/**
	 * Maps the Binder calling UID to a package name; the UID is that of the process making the
	 * current incoming transaction, and outside a transaction it is this process's own UID.
	 */
	private String getCallingPackageName() {
		String packageName = null;
		int callerUid = this.getCallingUid();  //who invokes server
		PackageManager pkgMgr = context.getPackageManager();
		
		//sets can be distinct, use 1st one
		String[] sets = pkgMgr.getPackagesForUid(callerUid);  
		// getPackagesForUid gives null for an unknown UID, in which case null is returned; when
		// several packages share the UID, only the first one reported is used.
		if (sets != null && sets.length != 0) {
			packageName = sets[0];
		} 
		return packageName;
	}	
	
	/**
	 * Reads the package's signing signatures with GET_SIGNATURES and converts each to its hex
	 * character string via toCharsString, keeping their order; throws NameNotFoundException when
	 * the package is not installed.
	 */
	private String[] getSignature(String packageName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		String[] sigs = new String[pInfo.signatures.length];
		int i = 0;
		for (Signature sig : pInfo.signatures) {
			sigs[i++] = sig.toCharsString();
		}
		return sigs;
	}	

	/**
	 * From here the plain methods forward to the wrapped client and return its result unchanged;
	 * the binder adds no checks or state around them.
	 */
	public String getConnectionFeatureTag() {
		return client.getConnectionFeatureTag();
	}

	public int getConnectionState() {
		return client.getConnectionState();
	}

	public String getLocalIp() {
		return client.getLocalIp();
	}

	public String getLocalUserUri() {
		return client.getLocalUserUri();
	}

	public String[] getLocalUserUris() {
		return client.getLocalUserUris();
	}


	public void notifyConnectionChanged(int state) {
		client.notifyConnectionChanged(state);
	}

	/**
	 * Same lazy pattern as the buddy list getter, keyed by im.
	 */
	public IInstantMessagingService getIMService() {
		if (imService == null)
			try {
				IMManager imManager = (IMManager) client.getService("im");
				imService = new IInstantMessagingServiceBinder(imManager);
			} catch (OblafenException ne) {
				ne.printStackTrace();
			}
		return imService;
	}
	

	/**
	 * Needs two lookups, avatar and ContactManagementService; if either throws, no binder is built
	 * and null is returned. The local avatarService shadows the field, which is why the assignment
	 * uses this. while the final return reads the field.
	 */
	public IAvatarService getAvatarService() {
		if (avatarService == null)
            try {
                AvatarManager avatarService = (AvatarManager) client.getService("avatar");
                ContactManagementService cms = (ContactManagementService) client.getService("ContactManagementService");
                this.avatarService = new IAvatarServiceBinder(avatarService, cms);
            } catch (OblafenException ne) {
                ne.printStackTrace();
        }
		return avatarService;
	}

	/**
	 * Keyed by history; a failed lookup leaves the cache null, so null goes back to the remote
	 * caller.
	 */
	public IHistoryService getHistoryService() {
		if (historyService == null)
			try {
				HistoryService hsService = (HistoryService) client.getService("history");
				historyService = new IHistoryServiceBinder(hsService);
			} catch (OblafenException ne) {
				ne.printStackTrace();
			}
		return historyService;
	}

	/**
	 * Keyed by voicemail and cached after the first successful lookup.
	 */
	public IVoicemailService getVoicemailService() {
		if (voicemailService == null)
			try {
				VoicemailService vmService = (VoicemailService) client.getService("voicemail");
				voicemailService = new IVoicemailServiceBinder(vmService);
			} catch (OblafenException ne) {
				ne.printStackTrace();
			}
		return voicemailService;
	}

	/**
	 * Keyed by media; the looked-up object is wrapped as given without a null check.
	 */
	public IMediaService getMediaService() {
		if (mediaService == null)
			try {
				MediaService service = (MediaService) client.getService("media");
				mediaService = new IMediaServiceBinder(service);
			} catch (OblafenException ne) {
				ne.printStackTrace();
			}
		return mediaService;
	}

	/**
	 * Forwards both token strings to the client as given; no validation happens here.
	 */
	public String getOmaAcsConfig(String asn1tokenAuthId, String asn1tokenVersion) {
		return client.getOmaAcsConfig(asn1tokenAuthId, asn1tokenVersion);
	}

	@Override
	public ISnasService getSnasService() {
		// Keyed by snas; the object is cast to SnasApi before being wrapped.
		if (snasService == null)
			try {
				SnasApi service = (SnasApi) client.getService("snas");
				snasService = new ISnasServiceBinder(service);
			} catch (OblafenException ne) {
				ne.printStackTrace();
			}
		return snasService;
	}
	
	@Override
	public IFileTransferService getFileTransferService() {
		// Keyed by filetransfer; a thrown lookup leaves ftService null and returns null.
		if (ftService == null) 
			try {
				FileTransferManager ftManager = (FileTransferManager) client.getService("filetransfer");
                ftService = new IFileTransferServiceBinder(ftManager);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		return ftService;
	}

	public IContactManagementService getContactManagementService() {
		// Looks up the same ContactManagementService key as the avatar getter but builds its own
		// binder, so the two getters hold separate wrappers.
		if (contactMgmtService == null) {
			try {
				ContactManagementService contactSm = (ContactManagementService) client.getService("ContactManagementService");
				contactMgmtService = new IContactManagementServiceBinder(contactSm);
			} catch (OblafenException nex) {
				nex.printStackTrace();			
			}
		}
		return contactMgmtService;
	}

	/**
	 * Configuration reads and writes go straight to the client with no key checking.
	 */
	public void setConfig(String key, String value) {
		client.setConfig(key, value);
	}

	public String getConfig(String key) {
		return client.getConfig(key);
	}

	public boolean isProvisioned() {
		return client.isProvisioned();
	}

	/**
	 * Forwarded as is; this binder does not check isProvisioned before starting provisioning or
	 * reprovisioning.
	 */
	public void provisioning() {
		client.provisioning();
	}

	public void reProvisioning() {
		client.reProvisioning();
	}

	public IWhiteboardService getWhiteboardService() {
		// Keyed by whiteboard; same cache and retry behaviour as the other getters.
		if (whiteboardService == null) {
			try {
				WhiteboardService wbSrv = (WhiteboardService) client.getService("whiteboard");
				whiteboardService = new IWhiteboardServiceBinder(wbSrv);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return whiteboardService;
	}

	public IVideoShareService getVideoShareService() {
		if (videoShareService == null) {
			// A null lookup result leaves the cache null and returns null without printing
			// anything, while a thrown exception is printed; either way the next call tries again.
			try {
				VideoShareService vsService = (VideoShareService) client.getService("videoshare");
				if (vsService != null)	//VideoShare service is optional
					videoShareService = new IVideoShareServiceBinder(vsService);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return videoShareService;
	}

	public IGuestAccountService getGuestAccountService() {
		// Keyed by guestaccounts, but the object retrieved is a ReferManager, which the guest
		// account binder wraps.
		if (guestAccountService == null) {
			try {
				ReferManager rf = (ReferManager) client.getService("guestaccounts");
				guestAccountService = new IGuestAccountServiceBinder(rf);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return guestAccountService;
	}

	public IEmergencyService getEmergencyService() {
		// Keyed by emergency; no null check, so whatever the lookup returns is passed to the
		// binder constructor.
		if (emergencyService == null) {
			try {
				EmergencyService rf = (EmergencyService) client.getService("emergency");
				emergencyService = new IEmergencyServiceBinder(rf);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return emergencyService;
	}

	public IRcsMessagingService getRcsMessagingService() {
		// Keyed by chat; the result is cast to RcsMessagingService.
		if (rcsMessagingService == null) {
			try {
				RcsMessagingService cms = (RcsMessagingService) client.getService("chat");
				rcsMessagingService = new IRcsMessagingServiceBinder(cms);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return rcsMessagingService;
	}

	public IProbeService getProbeService() {
		// The binder type here comes from the test package, unlike the other wrappers; keyed by
		// probe.
		if (probeService == null) {
			try {
				ProbeService cms = (ProbeService) client.getService("probe");
				probeService = new IProbeServiceBinder(cms);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return probeService;
	}

	public IMessageStoreService getMessageStoreService() {
		// Null-checked like video share: a missing message_store service yields null with nothing
		// printed.
		if (messageStoreService == null) {
			try {
				MessageStoreService cms = (MessageStoreService) client.getService("message_store");
				if (cms != null)
					messageStoreService = new IMessageStoreServiceBinder(cms);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return messageStoreService;
	}

	public IAudioManagerService getAudioManagerService() {
		// Keyed by audiomanager and wrapped without a null check.
		if (audioManagerService == null) {
			try {
				AudioManagerService as = (AudioManagerService) client.getService("audiomanager");
				audioManagerService = new IAudioManagerServiceBinder(as);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return audioManagerService;
	}

	public ITelephonyService getTelephonyService() {
		// Null-checked, so an absent telephony service returns null quietly and is looked up again
		// on the next call.
		if (telephonyService == null) {
			try {
				TelephonyService ts = (TelephonyService) client.getService("telephony");
				if (ts != null)
					telephonyService = new ITelephonyServiceBinder(ts);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return telephonyService;
	}

	public IProvisioningManager getProvisionService() {
		// Key is ProvisioningManager; the object is cast to ProvisioningController and wrapped by
		// IProvisionMangerBinder.
		if (provisionManger == null) {
			try {
				ProvisioningController cms = (ProvisioningController) client.getService("ProvisioningManager");
				provisionManger = new IProvisionMangerBinder(cms);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return provisionManger;
	}

	public IRcsGroupChatService getRcsGroupChatService() {
		// Keyed by groupchat and null-checked like the other optional services.
		if (groupChatService == null) {
			try {
				RcsGroupChatService cms = (RcsGroupChatService) client.getService("groupchat");
				if (cms != null)
					groupChatService = new IRcsGroupChatServiceBinder(cms);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return groupChatService;
	}

    @Override
    public ISessionService getSessionService() {
        if (sessionService == null)
            sessionService = new ISessionServiceBinder();
        return sessionService;
    }

	@Override
	public IFileTransferSerializedService getFileTransferSerializedService() {
		if (ftSerilizedService == null) {
			try {
				FileTransferSerializedService cms = (FileTransferSerializedService) client.getService("ft2");
				ftSerilizedService = new IFileTransferSerializedServiceBinder(cms);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return ftSerilizedService;
	}

	public ILocationService getLocationService() {
		// Keyed by location; a thrown lookup is printed and null returned.
		if (locationService == null) {
			try {
				LocationService ls = (LocationService) client.getService("location");
				locationService = new ILocationServiceBinder(ls);
			} catch (OblafenException nex) {
				nex.printStackTrace();
			}
		}
		return locationService;
	}

	/**
	 * Phone number formatting is done entirely by the client; the input is forwarded unchecked.
	 */
	public String formatToLocalPhoneNumber(String input) {
		return client.formatToLocalPhoneNumber(input);
	}

    @Override
    public String formatUriFromPhoneNumber(String phoneNumber, int type) {
        return client.formatUriFromPhoneNumber(phoneNumber, type);
    }

    @Override
    public void acceptEndUserMessage(String messageInfo, String title) {
        client.acceptEndUserMessage(messageInfo, title);
    }

    @Override
    public void rejectEndUserMessage(String title) {
       client.rejectEndUserMessage(title);
    }

    /**
     * Forwards to the client's resumeSignin, spelled with a lower-case i.
     */
    @Override
    public void resumeSignIn(int condition) {
        client.resumeSignin(condition);
    }

    @Override
    public void resumeSigninWithoutWifi(int result) {
        client.resumeSigninWithoutWifi(result);
    }

    /**
     * All three values are passed through in the same order with no checks.
     */
    @Override
    public void responseEndUserConfirmation(String tittle, int errorCode, String contactInfo) {
        client.responseEndUserConfirmation(tittle, errorCode, contactInfo);
    }

    @Override
    public boolean isSignInTimingOut() {
        return client.isSignInTimingOut();
    }

    /**
     * secID is passed through unchecked.
     */
    @Override
    public void clearProvPersonalData(int secID) {
        client.clearProvPersonalData(secID);
    }

    /**
     * Start and stop are separate forwards; this binder does not track whether a trace is running.
     */
    @Override
    public void startPcapTrace() {
        client.startPcapTrace();
    }

    @Override
    public void stopPcapTrace() {
        client.stopPcapTrace();
    }

    /**
     * The client's version object is returned across the binder as the client gives it.
     */
    @Override
    public ClientVersion getClientVersion() {
        return client.getClientVersion();
    }

    @Override
    public boolean isCoolVoiceEnabled() {
        return client.isCoolVoiceEnabled();
    }

    @Override
    public String getCoolVoiceDialString(String dialStr) {
        return client.getCoolVoiceDialString(dialStr);
    }

    @Override
    public void setWiFiCallingEnabled(boolean enabled) {
        client.setWiFiCallingEnabled(enabled);
    }

    @Override
    public boolean isWiFiCallingEnabled() {
       return client.isWiFiCallingEnabled();
    }

     /**
      * Clearing and resetting provisioning data are separate client calls, forwarded without any
      * ordering checks here.
      */
     @Override
    public void clearProvisioningData() {
        client.clearProvisioningData();
    }

    @Override
    public void resetProvisioningData() {
        client.resetProvisioningData();
    }

    @Override
    public void refreshRegistration() {
        client.refreshRegistration();
    }

    @Override
    public void setDisplayName(String name) {
        client.setDisplayName(name);
    }

    @Override
    public String getDisplayName() {
        return client.getDisplayName();
    }

    @Override
    public String getProvUrl() {
        return client.getProvUrl();
    }

    @Override
    public String getProvProtocol() {
        return client.getProvProtocol();
    }

    @Override
    public void invokeOnWebPageRedirected(String url) {
        client.invokeOnWebPageRedirected(url);
    }

    @Override
    public void disableVoiceCallingTags() {
        client.disableVoiceCallingTags();
    }

    @Override
    public void resetRegisterTags() {
        client.resetRegisterTags();
    }

    /**
     * The returned array is sent across Binder as the client provides it.
     */
    @Override
    public EmergencyAddress[] getEmergencyAddresses() {
       return client.getEmergencyAddresses();
    }

    @Override
    public void setEmergencyAddresses(String prid, boolean inputAddress) {
        client.setEmergencyAddresses(prid, inputAddress);
    }

    @Override
    public boolean validateAddress(EmergencyAddress address, boolean realTimeValidation) {
        return client.validateAddress(address, realTimeValidation);
    }

    @Override
    public void sendGetPridsRequest() {
       client.sendGetPridsRequest();
    }

    @Override
    public void removePridRequest(String tel) {
      client.removePridRequest(tel);
    }

    @Override
    public RegInfoContact[] getRegInfoContact() {
        return client.getRegInfoContact();
    }

    @Override
    public String getConnectedProxy() {
        return client.getConnectedProxy();
    }

    @Override
    public void setDeviceName(String deviceName) {
        client.setDeviceName(deviceName);
    }

    @Override
    public void renewSPCToken() {
          client.renewSPCToken();
    }


    @Override
    public String getDeviceName() {
       return client.getDeviceName();
    }

    /**
     * All eight values are forwarded in the same order; none is checked here.
     */
    @Override
    public void setInputProvisioningAddress(String mdn, String eoid, String prid, String provCode,
                                            String secCode, String commonName, String organization,
                                            boolean forceOTAProvReq) {
        client.setInputProvisioningAddress(mdn, eoid, prid, provCode, secCode, commonName,
                                                  organization, forceOTAProvReq);
    }

    /**
     * The boolean from the client is returned as is for both key events.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        return client.onKeyDown(keyCode);
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return client.onKeyUp(keyCode);
    }

    @Override
    public void sendEmergencyAddressRequest() {
        client.sendEmergencyAddressRequest();
    }

    /**
     * Despite the get prefix this returns nothing; it only triggers the client call.
     */
    @Override
    public void getVMAAspToken() {
        client.getVMAAspToken();
    }
}
