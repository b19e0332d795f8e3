/*
 * Adapts a remote IOblafenClient binder interface to the local OblafenClient API, so callers work
 * with OblafenClient while the actual work happens across the binder. An instance is built either
 * around an IOblafenClient already in hand, or by binding to a service through a Context and
 * handing this object to ServiceConnectionImpl. Plain calls go straight to iOblafen. getService
 * lazily wraps each remote sub-service in a local Impl class and keeps that wrapper in a
 * per-service field. Connection-state listeners are kept locally under the object's monitor, and
 * signIn reads the remote state and may notify them on a new thread. Failed remote calls are
 * handled case by case: most become an unchecked RuntimeException, some return null or -1, some
 * are only printed, and getService raises OblafenException.
 */
package android.aidl.nexos;

import android.aidl.oblafen.audio.IAudioManagerService;
import android.aidl.oblafen.audio.IAudioManagerServiceImpl;
import android.aidl.oblafen.avatars.IAvatarServiceImpl;
import android.aidl.oblafen.buddylist.IBuddyListServiceImpl;
import android.aidl.oblafen.chat.IMessageStoreService;
import android.aidl.oblafen.chat.IMessageStoreServiceImpl;
import android.aidl.oblafen.chat.IRcsGroupChatService;
import android.aidl.oblafen.chat.IRcsGroupChatServiceImpl;
import android.aidl.oblafen.chat.IRcsMessagingServiceImpl;
import android.aidl.oblafen.contacts.IContactManagerServiceImpl;
import android.aidl.oblafen.emergency.IEmergencyServiceImpl;
import android.aidl.oblafen.ft.IFileTransferServiceImpl;
import android.aidl.oblafen.ft2.IFileTransferSerializedService;
import android.aidl.oblafen.ft2.IFileTransferSerializedServiceImpl;
import android.aidl.oblafen.guestaccounts.IGuestAccountServiceImpl;
import android.aidl.oblafen.history.IHistoryServiceImpl;
import android.aidl.oblafen.im.IInstantMessagingServiceImpl;
import android.aidl.oblafen.location.ILocationService;
import android.aidl.oblafen.location.ILocationServiceImpl;
import android.aidl.oblafen.media.IMediaServiceImpl;
import android.aidl.oblafen.provisioning.IProvisioningManager;
import android.aidl.oblafen.provisioning.IProvisioningManagerImp;
import android.aidl.oblafen.session.ISessionService;
import android.aidl.oblafen.session.ISessionServiceImpl;
import android.aidl.oblafen.snas.ISnasServiceImpl;
import android.aidl.oblafen.telephony.ITelephonyService;
import android.aidl.oblafen.telephony.ITelephonyServiceImpl;
import android.aidl.nexos.test.IProbeService;
import android.aidl.nexos.test.IProbeServiceImpl;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareServiceImpl;
import android.aidl.oblafen.voicemail.IVoicemailServiceImpl;
import android.aidl.oblafen.whiteboard.IWhiteboardServiceImpl;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.RegInfoContact;
import oblafen.audio.AudioManagerService;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.BuddyService;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.contacts.ContactManagementService;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.filetransfer.FileTransferManager;
import oblafen.emergency.EmergencyService;
import oblafen.history.HistoryService;
import oblafen.im.IMManager;
import oblafen.location.LocationService;
import oblafen.media.MediaService;
import oblafen.netconfig.StackConfig;
import oblafen.provisioning.ProvisioningController;
import oblafen.refer.ReferManager;
import oblafen.session.SessionService;
import oblafen.snas.SnasApi;
import oblafen.telephony.TelephonyService;
import oblafen.probe.ProbeService;
import oblafen.utils.ClientVersion;
import oblafen.voicemail.VoicemailService;
import oblafen.videoshare.VideoShareService;
import oblafen.whiteboard.WhiteboardService;

/**
 * Client-side OblafenClient that forwards almost every call to the remote IOblafenClient held in
 * iOblafen. Service lookups return local wrappers that are created once and then cached. Several
 * members are local stubs that return null, 0 or do nothing, and never reach the remote side.
 */
public class IOblafenClientImpl implements OblafenClient {

    /**
     * Each of these fields caches one wrapper for getService and is read or written nowhere else.
     * Null means either not yet requested, or that a null-checking branch got no service from the
     * remote side; in that case the next request for the same name asks the remote side again.
     */
    private ProvisioningController provisionManager;
    private IMManager                  			imService;
    private HistoryService             			historyService;
    private VoicemailService           			voicemailService;
    private MediaService               			mediaService;
    private SnasApi                    			snasService;
    private FileTransferManager        			ftService;
    private AvatarManager              			avatarService;
    private BuddyService               			buddyListService;
    private ContactManagementService    		contactManagementService;
    private WhiteboardService          			whiteboardService;
    /**
     * Although typed ReferManager, this field holds the IGuestAccountServiceImpl built for the
     * "guestaccounts" name.
     */
    private ReferManager               			guestAccountService;
    private EmergencyService            		emergencyService;
    private RcsMessagingService					rcsMessagingService;
    private TelephonyService            		telephonyService;
    private VideoShareService            		videoShareService;
    private FileTransferSerializedService       ftSerializedService;
    private	ProbeService						probeService;
    private	AudioManagerService					audioManagerService;
    private	LocationService						locationService;
    private	RcsGroupChatService					rcsGroupChatService;
    private	SessionService						sessionService;
    private MessageStoreService					messageStoreService;

	/**
	 * Raw list of registered ConnectionStateListener objects, with an initial capacity of 3. Every
	 * access goes through a synchronized method, so adds, removes and snapshots do not interleave.
	 */
	private final ArrayList connectionStateListeners = new ArrayList(3);

    /**
     * Every forwarding method dereferences this field. Only the IOblafenClient constructor assigns
     * it.
     */
    IOblafenClient iOblafen;
    
    /**
     * iOblafen is set at once, so forwarding methods can be used as soon as this constructor
     * returns, provided the argument is not null.
     */
    public IOblafenClientImpl(IOblafenClient oblafenClient)
    {
    	this.iOblafen = oblafenClient;
    }

    /**
     * Binds to the service by the "com.oblafen.service" action with BIND_AUTO_CREATE. The bind
     * completes asynchronously, and this constructor leaves iOblafen unassigned.
     */
    public IOblafenClientImpl(final Context context) {            
    	
    			// The intent names only an action and no component or package, so Android resolves
    			// the target from the services that declare this action.
    			Intent intent = new Intent();
		        intent.setAction("com.oblafen.service");
		        
		        // Until iOblafen holds a proxy, methods that catch only RemoteException let a
		        // NullPointerException escape. Methods that catch Exception turn the same failure
		        // into a RuntimeException.
		        context.bindService(intent, new ServiceConnectionImpl(this), Context.BIND_AUTO_CREATE);
    }
    
	/**
	 * Does nothing, so credentials given here never reach the remote side.
	 */
	@Override
	public void inputCredentials(String userName, String password, String realm) {
		
	}

	/**
	 * A RemoteException is printed and replaced by a RuntimeException that carries no cause,
	 * unlike setConfig, which passes the original along as the cause.
	 */
	@Override
	public String getConfig(String key) {
		try {
			return iOblafen.getConfig(key);
		} catch (RemoteException e) {
			
			e.printStackTrace();
			throw new RuntimeException();
		}	
	}

	public int getInternalErrorCode() {
		return 0;
	}

	/**
	 * Always 0; the remote side is never asked for the SIP status of a failed registration.
	 */
	@Override
	public int getRegFailedSipStatusCode() {
		return 0;
	}

	/**
	 * Returns null on RemoteException, so a null result can mean either that the remote side gave
	 * no tag or that the call failed.
	 */
	@Override
	public String getConnectionFeatureTag() {
		try {
			return iOblafen.getConnectionFeatureTag();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * -1 stands for a failed remote call. signIn reads the same remote value, but on failure it
	 * returns early instead of using -1.
	 */
	@Override
	public int getConnectionState() {
		
		try {
			return iOblafen.getConnectionState();
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Like the two getters that follow, this prints a RemoteException and falls through to return
	 * null, so callers must treat null as a possible failure.
	 */
	@Override
	public String getLocalIp() {
		try {
			return iOblafen.getLocalIp();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getLocalUserUri() {
		try {
			return iOblafen.getLocalUserUri();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String[] getLocalUserUris() {
		try {
			return iOblafen.getLocalUserUris();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getClientLicensing, getStackConfig and getContext all return null here; none of them has a
	 * local or remote source in this class.
	 */
	@Override
	public ClientLicensingAbstract getClientLicensing() {
		return null;
	}

	@Override
	public StackConfig getStackConfig() {
		return null;
	}

	@Override
	public Context getContext() {
		return null;
	}

	/**
	 * The RemoteException is kept as the cause of the RuntimeException, so the remote stack trace
	 * travels with the failure.
	 */
	@Override
	public void setConfig(String key, String value) {
		
		try {
			iOblafen.setConfig(key, value);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Always null; no warning header is fetched from the remote side.
	 */
	@Override
	public String getRegFailedSipWarningHeader() {
		return null;
	}

	/**
	 * Copies the list into a typed array while holding the lock. The caller can then invoke
	 * listeners without the lock, and later add or remove calls do not affect the array. An empty
	 * registry yields a zero-length array. The cast is needed because the raw list's toArray is
	 * declared to return Object[].
	 */
	final synchronized ConnectionStateListener[] getListeners() {
		return (ConnectionStateListener[]) connectionStateListeners.toArray(new ConnectionStateListener[connectionStateListeners.size()]);
	}

	/**
	 * A listener already present, compared by equals, is ignored. Registering the same listener
	 * twice therefore still yields one callback per event.
	 */
	@Override
	public synchronized void addConnectionStateListener(ConnectionStateListener cb) {
		if (!connectionStateListeners.contains(cb))
			connectionStateListeners.add(cb);
	}

	public synchronized void removeConnectionStateListener(ConnectionStateListener cb) {
		connectionStateListeners.remove(cb);
	}

	/**
	 * Looks up a service by exact, case-sensitive name, such as "avatar",
	 * "ContactManagementService", "ProvisioningManager" or "message_store". Each wrapper is built
	 * on first request and then cached in its field, so later calls return the same instance
	 * without another remote call. An unknown name returns null. A RemoteException during creation
	 * is rethrown as OblafenException with code 8, and nothing is cached in that case.
	 */
	@Override
	public OblafenService2 getService(String name) throws OblafenException{
		try {
			// From here through the "chat" branch, the remote result is passed to the wrapper
			// constructor unchecked. The field is therefore assigned on the first call that does
			// not throw, whatever value the remote getter returned.
			if ("avatar".equals(name)) {
				if (avatarService == null) {
					avatarService = new IAvatarServiceImpl( iOblafen.getAvatarService() );
				}
				return avatarService;
			}
			else if ("buddylist".equals(name)) {
				if (buddyListService == null) {
					buddyListService = new IBuddyListServiceImpl( iOblafen.getBuddyListService());
				}
				return buddyListService;
			}
			else  if ("im".equals(name) )
			{
				if ( imService == null )
				{ 
					imService = new IInstantMessagingServiceImpl( iOblafen.getIMService());
				}
				return imService;
			}
			else  if ("history".equals(name)) {
				if (historyService == null) {
					historyService = new IHistoryServiceImpl(iOblafen.getHistoryService());	
				}
				return historyService;
			}
			else  if ("voicemail".equals(name)) {
				if (voicemailService == null) {
					voicemailService = new IVoicemailServiceImpl(iOblafen.getVoicemailService());	
				}
				return voicemailService;
			}
			else if ("media".equals(name)) {
				if (mediaService == null) {
					mediaService = new IMediaServiceImpl(iOblafen.getMediaService());
				}
				return mediaService;
			}
			else if ("snas".equals(name)) {
				if (snasService == null) {
					snasService = new ISnasServiceImpl(iOblafen.getSnasService());
				}
				return snasService;
			}
			else if ("filetransfer".equals(name)) {
				if (ftService == null) {
					ftService = new IFileTransferServiceImpl(iOblafen.getFileTransferService());		
				}
				return ftService;
			}
			
			else if ("ContactManagementService".equals(name)) {
				if (contactManagementService == null) {
					contactManagementService = new IContactManagerServiceImpl(iOblafen.getContactManagementService());		
				}
				return contactManagementService;
			}
			else if ("whiteboard".equals(name)) {
				if (whiteboardService == null) {
					whiteboardService = new IWhiteboardServiceImpl(iOblafen.getWhiteboardService());		
				}
				return whiteboardService;
			}
			else if ("guestaccounts".equals(name)) {
				if (guestAccountService == null) {
					guestAccountService = new IGuestAccountServiceImpl(iOblafen.getGuestAccountService());		
				}
				return guestAccountService;
			}
			else if ("emergency".equals(name)) {
				if (emergencyService == null) {
					emergencyService = new IEmergencyServiceImpl(iOblafen.getEmergencyService());		
				}
				return emergencyService;
			}
			else if ("chat".equals(name)) {
				if (rcsMessagingService == null) {
					rcsMessagingService = new IRcsMessagingServiceImpl(iOblafen.getRcsMessagingService());		
				}
				return rcsMessagingService;
			}
			else if ("telephony".equals(name)) {
				if (telephonyService == null) {
					// From "telephony" on, each branch checks the remote result first. If it is
					// null, the field stays null and null is returned. For example, if
					// getTelephonyService returns null on the first request and a proxy on the
					// second, only the second request builds and caches an ITelephonyServiceImpl.
					ITelephonyService _telephonyservice = iOblafen.getTelephonyService();
					if (_telephonyservice != null) {
						telephonyService = new ITelephonyServiceImpl(_telephonyservice);
					}						
				}
				return telephonyService;
			}
			
			else if ("videoshare".equals(name)) {
				if (videoShareService == null) {
					IVideoShareService _videoshareService = iOblafen.getVideoShareService();
					if (_videoshareService != null) {
						videoShareService = new IVideoShareServiceImpl(_videoshareService);
					}				
				}
				return videoShareService;
			}
			else if ("ft2".equals(name)) {
				if (ftSerializedService == null) {
					IFileTransferSerializedService _ftService = iOblafen
							.getFileTransferSerializedService();
					if (_ftService != null) {
						ftSerializedService = new IFileTransferSerializedServiceImpl(_ftService);
					}
				}
				return ftSerializedService;
			}
			else if ("probe".equals(name)) {
				if (probeService == null) {
					IProbeService _probeService = iOblafen.getProbeService();
					if (_probeService != null) {
						probeService = new IProbeServiceImpl(_probeService);
					}
				}
				return probeService;
			}
			else if ("audiomanager".equals(name)) {
				if (audioManagerService == null) {
					IAudioManagerService _audioManagerService = iOblafen.getAudioManagerService();
					if (_audioManagerService != null) {
						audioManagerService = new IAudioManagerServiceImpl(_audioManagerService);
					}
				}
				return audioManagerService;
			}
			else if ("location".equals(name)) {
				if (locationService == null) {
					ILocationService _locationService = iOblafen.getLocationService();
					if (_locationService != null) {
						locationService = new ILocationServiceImpl(_locationService);
					}
				}
				return locationService;
			}
			else if ("ProvisioningManager".equals(name)) {
				if (provisionManager == null) {
					IProvisioningManager _provService = iOblafen.getProvisionService();
					if (_provService != null) {
						provisionManager = new IProvisioningManagerImp(_provService);
					}
				}
				return provisionManager;
			} 
			else if ("groupchat".equals(name)) {
				if (rcsGroupChatService == null) {
					IRcsGroupChatService _groupChatService= iOblafen.getRcsGroupChatService();
					if (_groupChatService != null) {
						rcsGroupChatService= new IRcsGroupChatServiceImpl(_groupChatService);
					}
				}
				return rcsGroupChatService;
			}
			else if ("sessionService".equals(name)) {
				if (sessionService== null) {
					ISessionService _sessionService= iOblafen.getSessionService();
					if (_sessionService != null) {
						sessionService= new ISessionServiceImpl(_sessionService);
					}
				}
				return sessionService;
			}
			else if ("message_store".equals(name)) {
				if (messageStoreService== null) {
					IMessageStoreService _messageStoreService= iOblafen.getMessageStoreService();
					if (_messageStoreService != null) {
						messageStoreService= new IMessageStoreServiceImpl(_messageStoreService);
					}
				}
				return messageStoreService;
			}			
			
		} catch (RemoteException e1) {
			e1.printStackTrace();
			// Code 8 is the only OblafenException code this class raises. The RemoteException is
			// kept as its cause.
			throw new OblafenException(8, e1);
		}
		// Reached only when no branch matched. Because each comparison calls equals on the
		// literal, a null name also ends here and returns null instead of throwing.
		return null;
	}

	/**
	 * Nothing comes back to the caller; this method only triggers the remote call. A
	 * RemoteException is kept as the cause of the RuntimeException.
	 */
	@Override
	public void getVMAAspToken() {
		try {
			iOblafen.getVMAAspToken();
		} catch (RemoteException e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Does nothing; identity values given here never reach the remote side.
	 */
	@Override
	public void setUserIdentity(String userName, String domain, String password) {
	}

	/**
	 * Sends no sign-in request to the remote side. It reads the remote connection state and tells
	 * listeners CONNECTING only when that state equals 2; any other value is just logged. If the
	 * read fails, the RemoteException is printed and signIn returns without notifying anyone or
	 * throwing.
	 */
	@Override
	public void signIn() {
		Log.logMessage(new Object[] { "IOblafenClient: signIn" });
		int connState;
		try {
			connState = iOblafen.getConnectionState();
		}catch(RemoteException e) { 
			e.printStackTrace();
			return; 
		}
		Log.logMessage(new Object[] { "IOblafenClient: signIn: connState = ", connState});
		if (connState == 2) {
			
			// Listeners run on a new thread, so signIn returns before they are called, and
			// callbacks run off the caller's thread. The getListeners snapshot is taken on that
			// thread, so a listener added just after signIn returns may still be notified.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ConnectionStateListener listeners[] = getListeners();

					for (int j = 0; j < listeners.length; j++)
						listeners[j].onConnectionStateChanged(OblafenClient.INEXOS_CONSTANTS.ConnectionState.CONNECTING);
				}
			}).start();
		}
	}

	/**
	 * signOut and terminate do nothing, and neither sends anything to the remote side.
	 */
	@Override
	public void signOut() {
	}

	@Override
	public void terminate() {
	}

	/**
	 * From here on, most forwarding methods print a RemoteException and throw a RuntimeException
	 * without attaching the original as its cause. The caller sees an unchecked failure, but only
	 * the printed trace shows the remote error.
	 */
	@Override
	public void setDeviceName(String deviceName) {
		try {
			iOblafen.setDeviceName(deviceName);
		} catch (RemoteException e) {
			e.printStackTrace();
			
			throw new RuntimeException();
		}
	}

	@Override
	public String getDeviceName() {
		try {
			return iOblafen.getDeviceName();
		} catch (RemoteException e) {
			e.printStackTrace();
			
			throw new RuntimeException();
		}
	}

	@Override
	public RegInfoContact[] getRegInfoContact() {
		try {
			return iOblafen.getRegInfoContact();
		} catch (RemoteException e) {
			
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getConnectedProxy() {
		try {
			return iOblafen.getConnectedProxy();
		} catch (RemoteException e) {
			
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * All eight arguments cross to the remote side in the same order, including the xcap
	 * credentials and useS2Server. Nothing is checked or changed locally.
	 */
	@Override
	public void setInputProvisioningAddress(String xcapUrl, String proxyAddreess, String proxyPort, String username ,String xcapUsername, String xcapPassword, String proxyTransport, boolean useS2Server) {
		try {
			iOblafen.setInputProvisioningAddress(xcapUrl, proxyAddreess, proxyPort, username, xcapUsername, xcapPassword, proxyTransport, useS2Server);
		} catch (RemoteException e) {
			
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void clearProvPersonalData(int personalDataType) {
		try {
			iOblafen.clearProvPersonalData(personalDataType);
		} catch (RemoteException e) {
			
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void sendEmergencyAddressRequest() {
		try {
			iOblafen.sendEmergencyAddressRequest();
		} catch (RemoteException e) {
			
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Unlike most forwarding methods, a failure here is only printed. The caller gets no sign that
	 * the remote side did not receive the notification.
	 */
	@Override
	public void notifyConnectionChanged(int connectionState) {
		try {
			iOblafen.notifyConnectionChanged(connectionState);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to the remote resumeSignIn, written with a capital I. As in
	 * notifyConnectionChanged, a failure is only printed.
	 */
	@Override
	public void resumeSignin(int connectionState) {
		try {
			iOblafen.resumeSignIn(connectionState);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike resumeSignin, a RemoteException here becomes a RuntimeException.
	 */
	@Override
	public void resumeSigninWithoutWifi(int connectionState)
	{
		try{
			iOblafen.resumeSigninWithoutWifi(connectionState);
			}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * A failed call throws instead of returning false, so a false result always comes from the
	 * remote side.
	 */
	@Override
	public boolean isProvisioned() {
		try{
			return iOblafen.isProvisioned();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void provisioning() {
		try{
			iOblafen.provisioning();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void reProvisioning() {
		try{
			iOblafen.reProvisioning();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Both number and type are passed through without local interpretation. A failure throws, so a
	 * null result can only come from the remote side.
	 */
	@Override
	public String formatUriFromPhoneNumber(String number, int type) {
		try{
		return iOblafen.formatUriFromPhoneNumber(number, type);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void acceptEndUserMessage(String messageId, String arg) {
		try{
			iOblafen.acceptEndUserMessage(messageId, arg);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void rejectEndUserMessage(String messageId) {
		try{
			iOblafen.rejectEndUserMessage(messageId);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		
	}

	@Override
	public void responseEndUserConfirmation(String messageId,
			int confirmationCode, String cofirmationText) {
		try{
			iOblafen.responseEndUserConfirmation(messageId, confirmationCode, cofirmationText);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * As with isProvisioned, false here is always the remote answer, because a failure throws
	 * instead.
	 */
	@Override
	public boolean isSignInTimingOut() {
		try{
			return iOblafen.isSignInTimingOut();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public ClientVersion getClientVersion() {
		try{
			return iOblafen.getClientVersion();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isCoolVoiceEnabled() {
		try{
			return iOblafen.isCoolVoiceEnabled();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getCoolVoiceDialString(String arg){
		try{
			return iOblafen.getCoolVoiceDialString(arg);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isWiFiCallingEnabled() {
		try{
			return iOblafen.isWiFiCallingEnabled();
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void setWiFiCallingEnabled(boolean arg) {
		try{
			iOblafen.setWiFiCallingEnabled(arg);
		}
		catch(RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	/**
	 * Catches any Exception, not only RemoteException, as several methods below also do. A
	 * NullPointerException while iOblafen is unset therefore surfaces as a bare RuntimeException.
	 */
	@Override
	public void startPcapTrace() {
		
		try{
			iOblafen.startPcapTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void stopPcapTrace() {
		
		try{
			iOblafen.stopPcapTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	/**
	 * This single-argument overload does not forward to the remote side and always returns null.
	 * Only the two-argument form reaches iOblafen.
	 */
	@Override
	public String formatUriFromPhoneNumber(String number) {
		return null;
	}

	/**
	 * Always returns null rather than the input uri, even when no reformatting would be needed.
	 */
	@Override
	public String reformatUriIfNeeded(String uri) {
		return null;
	}

	/**
	 * Catches any Exception, so a failure of any kind from the remote call reaches the caller as a
	 * RuntimeException.
	 */
	@Override
	public String formatToLocalPhoneNumber(String line){
		
		try{
			return iOblafen.formatToLocalPhoneNumber(line);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
		
	}
	
	/**
	 * name and node are forwarded unchanged; a failure of any kind throws a RuntimeException.
	 */
	@Override
	public String getOmaAcsConfig(String name, String node)
	{
		try{
			return iOblafen.getOmaAcsConfig(name, node);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void clearProvisioningData() {
		
		try{
			iOblafen.clearProvisioningData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	@Override
	public void resetProvisioningData()
	{
		try{
			iOblafen.resetProvisioningData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}		
	}
	
	@Override
	public void refreshRegistration() {
		try {
			iOblafen.refreshRegistration();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	/**
	 * Always null. Unlike getConfig, it makes no remote lookup for the key.
	 */
	@Override
	public String getSettings(String key){
		
		return null;
	}
	
	/**
	 * setDisplayName and getDisplayName catch any Exception, not only RemoteException.
	 */
	@Override
	public void setDisplayName(String displayName) {
	    try {
	      iOblafen.setDisplayName(displayName);
	    } catch (Exception e) {
	      e.printStackTrace();
	      throw new RuntimeException();
	    }
	}
	
	@Override
	public String getDisplayName() {
	    try {
	      return iOblafen.getDisplayName();
	    } catch (Exception e) {
	      e.printStackTrace();
	      throw new RuntimeException();
	    }
	}
	
	
	/**
	 * Catches only RemoteException, so a NullPointerException from an unset iOblafen is not
	 * wrapped here.
	 */
	@Override
	public void renewSPCToken() {
	    try {
	    	iOblafen.renewSPCToken();
	    } catch (RemoteException e) {
	      e.printStackTrace();
	      throw new RuntimeException();
	    }
	}

	/**
	 * Always null; this client provides no ContentResolver of its own.
	 */
	@Override
	public ContentResolver getContentResolver() {
		return null;
	}
	
	/**
	 * getProvUrl and getProvProtocol catch any Exception and turn each failure into a
	 * RuntimeException with no cause.
	 */
	@Override
	public String getProvUrl()
	{
		try
		{
			return iOblafen.getProvUrl();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	@Override
	public String getProvProtocol()
	{
		try
		{
			return iOblafen.getProvProtocol();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	/**
	 * absUri is forwarded exactly as given; nothing is parsed locally.
	 */
	@Override
	public void invokeOnWebPageRedirected(String absUri){
		try {
			iOblafen.invokeOnWebPageRedirected(absUri);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	@Override
	public void disableVoiceCallingTags(){
		try {
			iOblafen.disableVoiceCallingTags();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	@Override
	public void resetRegisterTags(){
		try {
			iOblafen.resetRegisterTags();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	/**
	 * Returns the remote array as delivered, so its length and order are whatever the remote side
	 * sends.
	 */
	@Override
	public EmergencyAddress[] getEmergencyAddresses(){
		try {
			return iOblafen.getEmergencyAddresses();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
    /**
     * The address string and the enable_eas flag pass to the remote side unchanged.
     */
    @Override
	public void setEmergencyAddresses(String address , boolean enable_eas){
    	try {
			iOblafen.setEmergencyAddresses(address , enable_eas);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
    
    /**
     * A false result is always the remote side's verdict, because a failed call throws instead.
     */
    @Override
    public boolean validateAddress(EmergencyAddress address, boolean updateEas){
    	try {
			return iOblafen.validateAddress(address, updateEas);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
    }
    
    @Override
    public void sendGetPridsRequest(){
    	try {
			iOblafen.sendGetPridsRequest();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
    }
    
    /**
     * The prid is forwarded without any local check that it is one of the values from
     * sendGetPridsRequest.
     */
    @Override
    public void removePridRequest(String prid){
    	try {
			iOblafen.removePridRequest(prid);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
    }
	
	/**
	 * onKeyDown and onKeyUp return the remote boolean. A failure throws, so a caller cannot
	 * confuse a failed call with a false result.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		try {
			return iOblafen.onKeyDown(keyCode);
			} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
   @Override
	public boolean onKeyUp(int keyCode) {
		try {
			return iOblafen.onKeyUp(keyCode);
			} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
}
