/*
 * Turns one history entry into an Android call-log record. The constructor works out the call
 * type, number, duration, name and number type from the entry and from a contact lookup by number.
 * insertCallLog then writes these fields through a badge counter and returns that counter's
 * result. Star codes are skipped, and Lollipop and later also get the formatted and normalized
 * number columns.
 */
package oblafen.history;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.utils.IdentityUtils;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.callhistory.BadgeCounter;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.ContactLookup;

public class CallLogAddressBookWriter {
    public static final String TAG = CallLogAddressBookWriter.class.getSimpleName();

    public int type;
    public String number;
    public String name;
    public int duration;
    public long timestamp;
    public boolean isCallSeen;
    public boolean isDisplayed;
    public int numberType;
    public int isContactCustom;

    public CallLogAddressBookWriter(OblafenClient client, HistoryEntry entry) {
        Uri uri = new Uri(entry.remoteUri, entry.remoteName);
        timestamp = entry.timestamp;
        // Tests bit value 4 of extra. For example, extra 5 (binary 101) sets isUnanswered, and
        // extra 2 does not.
        boolean isUnanswered = (entry.extra & HistoryEntry.TYPE_UNUSED_CONSTANT) != 0;
        // The values match CallLog.Calls: 3 missed, 2 outgoing, 1 incoming. An outgoing entry
        // stays 2 even when the unanswered bit is set.
        if(isUnanswered && !entry.outgoing) {
            type = 3;
        } else if(entry.outgoing) {
            type = 2;
        } else {
            type = 1;
        }

        isCallSeen = entry.read;
        // Both flags copy read.
        isDisplayed = entry.read;

        number = IdentityUtils.formatPhoneNumber(uri.getUsername());
        // Stays 0 when content2 is null or not a plain integer. For example, "12" gives 12 and
        // "0:12" gives 0.
        duration = 0;

        try{
            duration = Integer.valueOf(entry.content2);
        }catch(Exception exception){
            exception.printStackTrace();
        }

        BroadworksClient broadworksClient = new BroadworksClient(client.getContext());
        // The formatted number is the lookup key. A match supplies both the name and the number
        // type.
        ContactEntry contactWithNumber = broadworksClient.getContactById(number);
        if(contactWithNumber != null){
            // A contact with a null or empty name takes the entry's display name, which is written
            // onto the returned contact object itself.
            if((contactWithNumber.displayName == null || contactWithNumber.displayName.equals(""))
                    && (uri.displayName != null && !uri.displayName.equals(""))){
                contactWithNumber.displayName = uri.displayName;
            }
            name = contactWithNumber.displayName;
            numberType = contactWithNumber.type;
        } else if (uri.displayName != null && !uri.displayName.equals("")) {
            name = uri.displayName;
        }

        isContactCustom = 0;
        if (contactWithNumber != null && contactWithNumber.isCustom) {
            isContactCustom = 1;
        }
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("NativeCallLogRecord : ")
            .append("type : ").append(type)
            .append("phone : ").append(number)
            .append("duration : ").append(duration)
            .append("date : ").append(timestamp)
            .append("name : ").append(name);
        return sb.toString();
    }

    protected CallLogAddressBookWriter() {
    }

    public long insertCallLog(Context context) {
        // Numbers starting with ** return -1 and nothing is written. A null number goes on to the
        // lookup.
        if(number != null && number.startsWith("**")){// skip star codes
            return -1;
        }
        int i=Build.VERSION.SDK_INT;
        boolean is_formated=false;
        // API 21 and later also store the cached formatted and normalized numbers.
        if(i>=Build.VERSION_CODES.LOLLIPOP) {
            is_formated=true;
        }
        String formatedNumber = ContactLookup.toLocalNumber(number);
        BadgeCounter badgeCounter = new BadgeCounter(context);
        ContentValues values = new ContentValues();
        // values is replaced by what prepareValues returns, so the badge counter's starting values
        // come before every call field put below.
        values = badgeCounter.prepareValues(values);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NEW, true);
        values.put(CallLog.Calls.NUMBER, formatedNumber);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.DATE, timestamp);
        // A null or empty name leaves CACHED_NAME unset rather than storing an empty string.
        if(!TextUtils.isEmpty(name)) {
            values.put(CallLog.Calls.CACHED_NAME, name);
        }
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, numberType);
        values.put("extra_is_custom_contact", isContactCustom);
            if (is_formated) {
                values.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, AvatarUtils.formatNumber(formatedNumber));
                values.put(CallLog.Calls.CACHED_NORMALIZED_NUMBER, AvatarUtils.normalizeNumber(formatedNumber));
            }


        // The row index comes straight from the badge counter.
        long index  = badgeCounter.addCallLog(values);

        return index;
    }
}
