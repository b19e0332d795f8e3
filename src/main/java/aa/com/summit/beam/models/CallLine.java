package aa.com.summit.beam.models;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.Observable;

/**
 * Observable model of a single call line. Observers are notified when the
 * line details change.
 */
public class CallLine extends Observable {
    final oblafen.contacts.BroadworksClient callerLookup;

    private boolean videoActive = false;    // video is active flag
    private int networkIndex; // Network index of call
    private int badgeIndex;
    private int lineIndex; // Local display index
    String networkDisplayName; // Network supplied name

    String uri;
    String callId;
    int lineState = 0;
    LineEntry lineEntry = null; // Contact details corresponding to caller URI
    boolean conference = false; // True if call is a conference call
    boolean updating = false;
    boolean foreground;
    oblafen.telephony.TelephonyService sessionManager;

    public CallLine(Context context) {
        callerLookup = new oblafen.contacts.BroadworksClient(context);
    }

    /**
     * Clears the line identity and state. conference and videoActive are not reset.
     */
    public void reset() {
        updating = false;
        this.foreground = false;
        this.uri = null;
        this.callId = null;
        this.badgeIndex = 0;
        this.lineIndex = 0;
        this.networkIndex = 0;
        this.lineState = 0;
        this.networkDisplayName = null;
        this.lineEntry = null;
    }

    public LineEntry getEntry() {
        return lineEntry;
    }

    /**
     * A line with no entry, or with video active, can never be merged.
     */
    public boolean isMergeable() {
        boolean mergeable = (lineEntry != null
                && lineEntry.isMergeable()
                && !isVideoActive());
        Log.log("V4BLine", ": isMergeable: isMergeable=", mergeable);
        return mergeable;
    }

    /**
     * setChanged is needed first, or Observable.notifyObservers does nothing.
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers(this);
        clearChanged();
    }

    /**
     * Update the model from a line notification and start an asynchronous refresh
     * of the line details.
     *
     * @param state The state of this line
     * @param uri The uri of the caller
     * @param callId The callId of the line
     * @param networkDisplayName The network-supplied display name
     * @param networkIndex The network call index
     * @param badgeIndex The badge line index
     * @param lineIndex The local index in the view collection
     */
    public void update(int state, String uri, String callId, String networkDisplayName,
            int networkIndex, int badgeIndex, int lineIndex) {
        Log.log("V4BLine", ": updateModel: state=", state,
                ", uri=", uri, ", callId=", callId, ", networkDisplayName=", networkDisplayName,
                ", networkLineIndex=", networkIndex,", badgeLineIndex=", badgeIndex,
                ", displayLineIndex=", lineIndex);

        // Stays true until the UpdateLineTask started below reaches onPostExecute.
        updating = true;

        this.uri = uri;
        lineState = state;
        this.callId = callId;
        this.networkDisplayName = networkDisplayName;
        this.networkIndex = networkIndex;
        this.badgeIndex = badgeIndex;
        this.lineIndex = lineIndex;

        try {
            if (callId != null) {
                // Needs setSessionManager to have been called first. Any exception is caught,
                // which leaves the earlier conference and video flags in place.
                conference = sessionManager.isConferenceCall(callId);

                videoActive = sessionManager.getSessionWithId(callId).isVideoActive();
            } else {
                conference = false;
                videoActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The task constructor runs checkLineStates at once, on this thread, before the background
        // work begins.
        new UpdateLineTask(this, this).execute();
    }

    public void notifyLineObservers(Object data) {
        setChanged();
        notifyObservers(data);
        clearChanged();
    }

    /**
     * States 0, 1 and 3 count as inactive; every other state counts as active.
     */
    public boolean isActive() {
        return lineState != 1 && lineState != 0 && lineState != 3;
    }

    public int getBadgeLineIndex() {
        return badgeIndex;
    }

    public int getDisplayLineIndex() {
        return lineIndex;
    }

    public int getNetworkLineIndex() {
        return networkIndex;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * False for both a null and an empty callId.
     */
    public boolean hasCallId() {
        return !TextUtils.isEmpty(callId);
    }

    public String getRemoteUri() {
        return uri;
    }

    public int getState() {
        return lineState;
    }

    public boolean isConference() {
        return conference;
    }

    public boolean isVideoActive() {
		return videoActive;
	}
    
    public void setTelephonyService(oblafen.telephony.TelephonyService sessionManager) {
        this.sessionManager = sessionManager;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isUpdating() {
        return updating;
    }

    /** State 0 is an idle line, 1 an ended call, 3 an alerting one. */
    public boolean isInUse() {
        return lineState != 0;
    }

    public boolean isAlerting() {
        return lineState == 3;
    }

    public boolean isEnded() {
        return lineState == 1;
    }

    public boolean isHidden() {
        return !isInUse();
    }
}
