/*
 * Refreshes a CallLine's caller details after each line update and notifies the line's observers.
 * The constructor runs on the caller's thread: it folds states 8 and 9 back into 5 and 6,
 * remembers that a transition happened, and decides whether the line is the session manager's
 * foreground call. doInBackground then installs a conference entry or fills the line's LineEntry
 * from a contact lookup by URI, pushing it to LineManager when foreground. onPostExecute clears
 * the updating flag, refreshes the call bug content and notifies observers with the line.
 */
package aa.com.summit.beam.models;

import aa.com.summit.beam.controllers.LineManager;

import android.os.AsyncTask;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhoneContact;
import oblafen.mmtel.MMtelSession;

/**
 * This class is used to update the line details asynchronously upon line events.
 */
class UpdateLineTask extends AsyncTask<Void, Void, Void> {
    /**
     * CallLine.update passes the same line for both; this one is only the payload of the final
     * notification.
     */
    private final CallLine observable;
    final CallLine line;
    /**
     * Set when the state was 8 or 9; it makes the entry unmergeable in applyLineDetails.
     */
    private boolean transitioned = false;

    public UpdateLineTask(CallLine line, CallLine observable) {
        this.line = line;
        this.observable = observable;
        // Runs before execute, so lineState and foreground are settled before the background step
        // reads them.
        checkLineStates();
    }

    private void checkLineStates() {
        // states 8 and 9 are mapped back to 5 and 6
        if (line.lineState == 8) {
            line.lineState = 5;
            transitioned = true;
        }
        else if (line.lineState == 9) {
            line.lineState = 6;
            transitioned = true;
        }

        // Reset first, so a line in another state, or lacking a session manager, foreground
        // session or call id, is not foreground. Example: state 9 becomes 6, and a call id equal
        // to the foreground session id gives true.
        line.foreground = false;
        if (line.lineState == 5 ||
                line.lineState == 6 ||
                line.lineState == 4) {

            if(line.sessionManager!=null) {
                MMtelSession foregroundSession = line.sessionManager.getForegroundCall();
                if (foregroundSession != null && line.hasCallId()) {
                    line.foreground = line.callId.equals(foregroundSession.getSessionId());
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... v) {
        // With no URI nothing is looked up and the existing entry is kept.
        if (line.uri != null) {
            if (line.conference) {
                Log.log("V4BLine", ": UpdateLineTask: line is conference");
                // Replaces any previous entry, so contact details from an earlier non-conference
                // update are dropped.
                setConferenceEntry(line.uri);
                if(line.foreground){

                    Log.log("V4BLine", ": UpdateLineTask: line is conference ACTIVE or HELD as local" );
                    if (line.lineEntry != null) {
                        LineManager.getInstance().setCallModelFromLine(line.lineEntry, true);
                        // This notification runs on the background thread, before the one
                        // onPostExecute sends on the main thread.
                        line.notifyLineObservers(line.lineEntry);
                    }
                }
            } else {
                Log.log("V4BLine", ": UpdateLineTask: line is not conference");
                applyLineDetails(new oblafen.Uri(line.uri), line.networkDisplayName);

                if(line.foreground){
                    Log.log("V4BLine", ": UpdateLineTask: line is not conference ACTIVE or HELD as local");
                    if (line.lineEntry != null) {
                        LineManager.getInstance().setCallModelFromLine(line.lineEntry, false);
                        line.notifyLineObservers(line.lineEntry);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Cleared only here, so isUpdating stays true for the whole background lookup.
        line.updating = false;
        Log.log("V4BLine", ": UpdateLineTask: onPostExecute");
        LineManager.getInstance().setCallBugContent();
        line.notifyLineObservers(observable);
    }

    private void applyLineDetails(oblafen.Uri uri, String networkName) {
        try {
            // An existing entry is reused, so fields this method does not set keep their earlier
            // values.
            if (line.lineEntry == null) {
                line.lineEntry = new LineEntry();
            }

            // do we have this caller in our contacts?
            PhoneContact contact = line.callerLookup.getContactByUri(uri).createPhoneEntry();
            line.lineEntry.isCustom = contact.isCustom;
            line.lineEntry.contactId = contact.contactId;
            // Precedence is contact name, then network name; with both empty the contact's null or
            // empty name is kept. Example: contact name "" and network name "Reception" gives
            // "Reception".
            if (contact.displayName != null && !contact.displayName.equals(""))
            {
                line.lineEntry.displayName = contact.displayName;

            } else if (networkName != null && !networkName.equals(""))
            {
                line.lineEntry.displayName = networkName;

            } else
            {
                line.lineEntry.displayName = contact.displayName;
            }

            line.lineEntry.unformattedNumber = contact.unformattedNumber;
            // nickname is always the contact's name, even when displayName came from the network.
            line.lineEntry.nickname = contact.displayName;
            line.lineEntry.idUri = contact.sipUri;
            line.lineEntry.numberType = contact.numberType;
            line.lineEntry.photoId = contact.photoId;
            line.lineEntry.uniqueUri = contact.sipUri;
            line.lineEntry.isCustom = contact.isCustom;

            // to merge we need a callid
            line.lineEntry.setMergeability(transitioned, line.hasCallId());

            // make sure the contact is a valid local contact
            if (line.lineEntry.contactId == 0) {
                // A contact id of 0 means the lookup found no local contact, so the result of
                // countByKey, keyed by id URI, name and custom flag, is used instead.
                line.lineEntry.contactId = line.callerLookup.countByKey(
                        line.lineEntry.idUri, line.lineEntry.displayName, line.lineEntry.isCustom);
            }

            // sort out contact's photo
            if (line.lineEntry.photoId == 0 && line.lineEntry.contactId != 0) {
                // Tried only once a non-zero contact id is known, possibly from the step above.
                line.lineEntry.photoId = line.callerLookup.getCountByType(
                        line.lineEntry.contactId, line.lineEntry.isCustom);
            }

            // get a unique uri string based on their extension
            if (line.lineEntry.uniqueUri == null) {
                // Falls back to a SIP URI built from the unformatted number when the lookup gave
                // none.
                line.lineEntry.uniqueUri = oblafen.contacts.ContactLookup.toSipUriWithType(line.lineEntry.unformattedNumber, 2);
            }
        } catch (Exception ex) {
            // A failure leaves the entry partly filled; the task still reaches onPostExecute.
            ex.printStackTrace();
        }
    }

    private void setConferenceEntry(String uri) {
        try {
            // A fresh entry keeps mergeable at its initial true, since setMergeability is not
            // called for conferences.
            LineEntry entry = new LineEntry();
            entry.uniqueUri = uri;
            // The name comes from a string resource through the app context, not from the URI.
            entry.displayName =
                    com.meldevo.portal.controllers.UIController.getAppContext()
                            .getResources()
                            .getString(R.string.dialer_incall_conference);
            entry.details = "";

            line.lineEntry = entry;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
