package aa.com.summit.beam.models;

import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;

/**
 * This class extends the standard phone contact class to include information specific
 * to a line.
 */
public class LineEntry extends PhoneContact implements Serializable {
    private boolean mergeable = true;
    /** Line details the caller lookup fills in, beyond the phone contact's own. */
    public String nickname;
    public String idUri;
    public String uniqueUri;
    public String details;
    public String sessionId;
    public String phoneNumber;
    public String photoUri;
    public String company;
    public String cacheKey;
    public String lookupId;
    public int avatarId;

    /**
     * A number starting with "*", a transitioned state or a missing callId each make the line
     * unmergeable.
     */
    public void setMergeability(boolean hasTransitioned, boolean hasCallId) {
        Log.log( "V4BLineCallerEntry", ": setMergeability: isBridge=",
                hasTransitioned, ", hasCallId=", hasCallId);

        if (unformattedNumber != null && unformattedNumber.startsWith("*")) {
            mergeable = false;
        } else if (hasTransitioned) {
            mergeable = false;
        } else if (!hasCallId) {
            mergeable = false;
        } else {
            mergeable = true;
        }
    }

    public boolean isMergeable() {
        return mergeable;
    }

    /**
     * Use this method for the primary name for this contact. Selects the first
     * available entry in the order name, nickname, idUri, number.
     *
     * @return the primary name, or "Unknown" if none is set
     */
    public String getPrimaryName() {
        // idUri and number are used even when they are empty; only null skips them.
        String primary = "Unknown";
        if (displayName != null && !displayName.equals("")) {
            primary = displayName;
        } else if (nickname != null && !nickname.equals("")) {
            primary = nickname;
        } else if (idUri != null) {
            primary = idUri;
        } else if (unformattedNumber != null) {
            primary = unformattedNumber;
        }
        return primary;
    }

    /**
     * Builds call-log values for the given uri and passes them through the badge counter, which
     * returns the final values.
     */
    public ContentValues buildCallLogValues(
            Context context, oblafen.callhistory.BadgeCounter mBadgeCount, String uri
    ) {
        // create the values object ready to add data
        ContentValues values = new ContentValues();

        // add the data
        values.put("type", numberType);
        values.put("new", true);
        values.put("number", AvatarUtils.formatNumber(unformattedNumber));
        values.put("date", System.currentTimeMillis());
        values.put("duration", 0);
        if(!TextUtils.isEmpty(displayName))
        {
            values.put("name", displayName);
        }
        values.put("numbertype", numberType);

        // look up the caller behind the given uri for the transfer entry
        BroadworksClient callerLookup = new BroadworksClient(context);
        oblafen.Uri callUri = new oblafen.Uri(uri, "");
        // Does a synchronous contact lookup, so this should not be called on the UI thread.
        String bwUid = callerLookup.getContactByUri(callUri).createPhoneEntry().getDisplayNumber();
        String extraUid = AvatarUtils.formatUid(bwUid);
        values.put("extra_content", "transfer;"+extraUid);

        if (isCustom) {
            values.put("extra_is_custom_contact", 1);
        } else {
            values.put("extra_is_custom_contact", 0);
        }

        // provide the new values to the badge counter and return its results
        return mBadgeCount.prepareValues(values);
    }
}
