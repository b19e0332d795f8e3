/*
 * Holds the call state shared by MMtel call sessions: the state number, the hold flags, the
 * timestamps, the failure code and reason, and the current video input and output objects. Session
 * callbacks update these fields and then report the change to the telephony service through
 * setStateAndNotify, fireCallPropertiesChangedEvent or setCallHealth. initSession must run before
 * any of these notifications, because the fire methods use telephonyService with no null check.
 * The subclass supplies the local URI, and the session id, remote URI and media directions are
 * read through the implemented call interface.
 */
package com.meldevo.oblafen.mmtel;

import android.content.Context;

import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.telephony.TelephonyServiceAbstract;
import com.meldevo.utils.Log;

import oblafen.buddylist.BuddyService;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelCall;

public abstract class MMtelSessionAbstract implements MMtelCall
{
    protected TelephonyServiceAbstract telephonyService; 
    /**
     * Stays true until initSession sets the real direction.
     */
    protected boolean incoming = true;
    /**
     * Starts at 1. Because setCallHealth fires only on a change, a first report of 1 produces no
     * event.
     */
    protected int callHealth = 1;
    /**
     * -1 means not active. Every failure and end path resets it to -1.
     */
    protected long activeTimestamp = -1; 
    protected boolean hasBeenActived;
    protected boolean hadAudio = false;
    /**
     * Stays 0 until the first establishment, so getDuration returns 0 before then.
     */
    protected long callEstablishmentTs;
    /**
     * -1 means the network type has not been read yet. It is read on establishment or, failing
     * that, when the session ends.
     */
    protected int callConnectionType = -1;
    protected BuddyService buddyListService;
    /**
     * Set in initSession, then replaced by activeTimestamp once the session is established.
     */
    protected long startCallTime = -1;
    protected boolean isOnHold;
    protected boolean isRemoteOnHold;
    
    protected int outgoingOfferedMedia; // only meaningful while an outgoing video offer is pending
    protected String localUri;
    /**
     * 0 is the value before any notification. Every failure and end path sets 2, which also
     * releases the video objects. Leaving 10 clears outgoingOfferedMedia.
     */
    protected int state = 0;
    protected boolean isHoldPending;
    protected boolean isInitiatedAsVideoCall;
    
    /**
     * Both are typed as Object. cleanUpVideoOut detaches a surface only when videoOut is a
     * VideoOut.
     */
    protected Object videoIn = null;
    protected Object videoOut = null;
    
    /**
     * -1 means no code has been recorded. onSessionEnded keeps an earlier failure code rather than
     * overwriting it.
     */
    protected int failureStatusCode = -1;
    protected String failureReason;
    
    @Override
    public void onSessionEstablished(Context context, int audioMediaDirection, int videoMediaDirection)
    {
        Log.logMessage("MMtelSessionAbstract: onSessionEstablished: videoMediaType=", videoMediaDirection, " localUri =" , getLocalURI());
        hasBeenActived = true;
        
        // Only the first establishment sets this. For example, if establishment arrives at t=1000
        // and again at t=5000, activeTimestamp stays 1000 while callEstablishmentTs becomes 5000,
        // so getDuration counts from 5000.
        if (activeTimestamp <= 0)
            activeTimestamp = System.currentTimeMillis();
        
        callEstablishmentTs = System.currentTimeMillis();
        startCallTime = activeTimestamp;
        // Remembered so that later service discovery still runs even if the current audio
        // direction has become 0.
        hadAudio = audioMediaDirection != 0;
        callConnectionType = NetworkAccessHelper.getConnectionType(context);
        
        triggerServiceDiscovery(false, false);
        
        // Listeners are notified only after every timestamp and flag above has been set, so they
        // read consistent values.
        setStateAndNotify(1);
    }

    public void initSession(boolean incoming, BuddyService buddyListService, TelephonyServiceAbstract telephonyService)
    {
        Log.logMessage("MMtelSessionAbstract: initSession");

        // telephonyService must be assigned before getVideoMediaType and setMutedIfNeeded, because
        // both read it.
        this.incoming = incoming;
        this.buddyListService = buddyListService;
        this.telephonyService = telephonyService;
        startCallTime = System.currentTimeMillis();
        
        // Only ever set to true here and never cleared, so a later removal of video does not
        // change it.
        if (getVideoMediaType()!= 0)
            isInitiatedAsVideoCall = true;
        
        setMutedIfNeeded();
    }
    
    /**
     * Mutes this session if any session known to the telephony service is muted. It stops at the
     * first muted one and does nothing when the service is null or has no ids.
     */
    private void setMutedIfNeeded()
    {
        if (telephonyService == null)
            return;
        
        String[] callIds = telephonyService.getAllIds();
        
        if (callIds != null && callIds.length > 0)
        {
            for(String callId : callIds)
            {
                MMtelSession session = telephonyService.getSessionWithId(callId);
                
                if (session != null && session.isMuteEnabled())
                {
                    Log.logMessage("MMtelSessionAbstract: setMutedIfNeeded: isMuted");
                    setMuteEnabled(true);
                    
                    return;
                }
            }
        }
    }

    @Override
    public void onSessionFailed(int statusCode)
    {
        Log.logMessage("MMtelSessionAbstract: onSessionFailed: statusCode="+statusCode);
        // Records only the code. failureReason stays as it was, and getResponseReason returns ""
        // if it is null.
        failureStatusCode = statusCode;
        activeTimestamp = -1;
        setStateAndNotify(2);
    }
    
    @Override
    public void onSessionFailedWithReason(int statusCode, String reason)
    {
        Log.logMessage("MMtelSessionAbstract: onSessionFailed: statusCode="+statusCode, ", reason=", reason);
        failureStatusCode = statusCode;
        failureReason = reason;
        activeTimestamp = -1;
        setStateAndNotify(2);
    }

    @Override
    public void onSessionEnded(Context context, int statusCode)
    {
        Log.logMessage("MMtelSessionAbstract: onSessionEnded: statusCode=", statusCode);

        // A failure code recorded earlier wins, so a failure followed by an end reports the
        // failure code.
        if (failureStatusCode == -1)
            failureStatusCode = statusCode;

        activeTimestamp = -1;
        
        if (callConnectionType == -1)
            callConnectionType = NetworkAccessHelper.getConnectionType(context);
        
        setStateAndNotify(2);
    }
    
    @Override
    public int getCallConnectionType()
    {
        return callConnectionType;
    }
    
    @Override
    public String getLocalURI()
    {
        // The value is cached after the first lookup, so the abstract getter is called again only
        // while it keeps returning null.
        if (localUri == null)
            localUri = getLocalURIAbstract();
            
        Log.logMessage("MMtelSessionAbstract: localUri=", localUri);
        return localUri;
    }
    
    protected abstract String getLocalURIAbstract(); 

    public void setStateAndNotify(int newState)
    {
        // The state is changed under the instance lock, but the event is fired after the lock is
        // released, so listeners do not run while holding it.
        synchronized (this)
        {
            // leaving the outgoing video offer state drops the offered media
            if (state == 10 && state != newState)
                outgoingOfferedMedia = 0;
            
            state = newState;
            Log.log("MMtelSessionAbstract: setStateAndNotify: state=", state);
            
            // Reaching state 2 drops videoIn and detaches videoOut before listeners learn of the
            // end.
            if (newState == 2)
            {
                videoIn = null;
                cleanUpVideoOut();
            }
        }

        fireOnSessionStateChanged(getSessionId(), newState);
        
        // cleanUp runs after notification. Because videoOut was already detached and nulled above,
        // cleanUpVideoOut has nothing left to do on this path.
        if (newState == 2)
            cleanUp();
    }

    protected void cleanUp()
    {
        videoIn = null;
        cleanUpVideoOut();
    }

    protected void cleanUpVideoOut()
    {
        // A failed detach is only printed, and videoOut is still set to null, so the detach is not
        // retried.
        if (videoOut != null)
        {
            if (videoOut instanceof VideoOut)
            {
                try
                {
                    ((VideoOut)videoOut).detachSurface();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            videoOut = null;
        }
    }

    @Override
    public int getCallHealth()
    {
        return callHealth;
    }
    
    @Override
    public void onCallHold(boolean isOnHold, boolean remote)
    {
        try
        {
            Log.logMessage("MMtelSessionAbstract: onCallHold: isOnHold=", isOnHold, ", isRemote=", remote);
            
            // remote hold changes are always reported
            boolean statusChanged = true;
            
            synchronized(this)
            {
                if (remote)
                    isRemoteOnHold = isOnHold;
                else
                {
                    // A local hold fires only when the flag actually changes. For example, two
                    // hold=true callbacks in a row produce one event. The pending flag is cleared
                    // in either case.
                    statusChanged = this.isOnHold != isOnHold;
                    this.isOnHold = isOnHold;
                    isHoldPending = false;
                }
            }
            
            if (statusChanged)
                fireCallPropertiesChangedEvent();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public long getActiveTimestamp()
    {
        return activeTimestamp;
    }

    @Override
    public long getStartCallTimestamp()
    {
        return startCallTime;
    }

    @Override
    public long getDuration()
    {
        long duration = 0;
        
        if (callEstablishmentTs > 0)
            duration = (System.currentTimeMillis()-callEstablishmentTs)/1000;
            
        Log.logMessage("MMtelSession: getDuration: duration=", duration);
        return duration;
    }

    @Override
    public boolean hasBeenActive()
    {
        return hasBeenActived;
    }
    
    @Override
    public int getState()
    {
        return state;
    }
    
    @Override
    public String getResponseReason()
    {
        return failureReason != null ? failureReason : "";
    }
    
    protected void setCallHealth(int callHealth)
    {
        // Fires only on a change, so repeated reports of the same health value are silent.
        if (callHealth != this.callHealth)
        {
            this.callHealth = callHealth;
            Log.logMessage("MMtelSession: setCallHealth: callHealth=", this.callHealth);
            
            fireOnCallHealthChanged(getSessionId(), callHealth);
        }
    }
    
    protected void triggerServiceDiscovery(boolean forceDiscovery, boolean forceUpdateFromServer)
    {
        // Runs only if audio was present at establishment or is present now. Errors from the buddy
        // service are printed and not rethrown.
        if (hadAudio || getAudioMediaType() != 0)
        {
            try
            {
                if (buddyListService != null)
                {
                    String remoteUri = getRemoteURI();
                    buddyListService.discoverServiceCapsForMMTelCall(remoteUri);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean isIncoming()
    {
        return incoming;
    }

    protected void fireOnSessionStateChanged(String sessionId, int state)
    {
        telephonyService.fireMMtelSessionOnStateChanged(sessionId, state);
    }    

    public void fireCallPropertiesChangedEvent()
    {
        telephonyService.fireMMtelSessionOnCallPropertiesChanged(getSessionId());
    }

    protected void fireOnCallHealthChanged(String sessionId, int callHealth)
    {
        telephonyService.fireMMtelSessionOnCallHealthChanged(sessionId, callHealth);
    }
}
