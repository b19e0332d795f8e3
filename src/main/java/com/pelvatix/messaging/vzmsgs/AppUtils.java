/*
 * Static helpers for a messaging app. They normalize phone numbers for MMS, strip two email-style
 * suffixes from addresses, compare calendar days, dump intents, read system properties by
 * reflection, classify special numbers and retryable MMS error texts, and convert string lists to
 * and from JSON arrays. parsePhoneNumberForMms is the core normalizer: parseAndRemoveVZUrl and
 * parseAddress both call it and keep their input when it gives nothing usable. The separator map
 * and digit pattern are built once at class load and only read afterwards. The Method handle
 * cached by getSystemProperty is the other shared static state.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony.Mms;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.shared.util.log.core.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONStringer;

/** General utilities */
public class AppUtils
{
    /**
     * Characters allowed between digits of a formatted number; parsePhoneNumberForMms drops them
     * instead of rejecting the input.
     */
    private static final char[] NUMERIC_CHARS_SUGAR = { '-', '.', ',', '(', ')', ' ', '/', '\\', '*', '#', '+' };
    /**
     * Used only as a membership set: each separator maps to itself as an autoboxed Character, so a
     * lookup with a char boxes to the same key.
     */
    private static final HashMap numericSugarMap = new HashMap(NUMERIC_CHARS_SUGAR.length);
    /**
     * Used with find(), so one digit anywhere in the input is enough to pass the first check.
     */
    private static final Pattern digitPat = Pattern.compile("\\d");

    /**
     * Fills the separator map once at class load, before any method can read it.
     */
    static
    {
        for (int i = 0; i < NUMERIC_CHARS_SUGAR.length; i++)
        {
            numericSugarMap.put(NUMERIC_CHARS_SUGAR[i], NUMERIC_CHARS_SUGAR[i]);
        }
    }

    /**
     * Format to mms compatible phone number
     * 
     * @param number
     * @param allowPlus keep a leading '+'
     * @return formatted number or null if not a numeric number
     */
    public static String parsePhoneNumberForMms(String number,
            boolean allowPlus)
    {
        String formattedNumber = null;
        // Null, empty or digitless input returns null at once; for example "---" yields null even
        // though every character is a separator.
        if (!TextUtils.isEmpty(number) && digitPat.matcher(number).find())
        {
            StringBuilder buf = new StringBuilder();
            for (int i = 0, nlen = number.length(); i < nlen; i++)
            {
                char ch = number.charAt(i);

                // A '+' is kept only when allowPlus is set and nothing has been appended yet.
                // Since separators are never appended, "( +1" still keeps its plus, while a later
                // '+' falls through to the separator branch and is dropped.
                if (ch == '+' && buf.length() == 0 && allowPlus)
                {
                    buf.append(ch);
                }
                else if (Character.isDigit(ch))
                {
                    buf.append(ch);
                }
                
                else if (numericSugarMap.get(ch) == null)
                {
                    // Any character that is neither a digit nor a separator aborts the whole parse
                    // with null, so "555-CALL" returns null rather than "555".
                    return formattedNumber;
                }
            }
            // Holds only digits and an optional leading '+'; for example "(555) 123-4567" becomes
            // "5551234567".
            formattedNumber = buf.toString();
        }
        return formattedNumber;
    }

    private static final String VTEXT_SUFFIX = "@sms.example";
    private static final String VZWPIX_SUFFIX = "@mms.example";

    public static String parseAndRemoveVZUrl(String inputNumber)
    {
        String parsedNumber = null;
        if (!TextUtils.isEmpty(inputNumber)
                && (inputNumber.endsWith(VZWPIX_SUFFIX) || inputNumber
                        .endsWith(VTEXT_SUFFIX)))
        {
            // Cuts at the last '@'. An address with several '@' keeps the earlier ones in the
            // local part, which then fails the parse.
            parsedNumber = parsePhoneNumberForMms(
                    inputNumber.substring(0, inputNumber.lastIndexOf('@')),
                    false);
            // When the local part is not a clean number, the whole original address is returned
            // instead of null.
            if (TextUtils.isEmpty(parsedNumber))
            {
                parsedNumber = inputNumber;
            }
        }
        else
        {
            parsedNumber = inputNumber;
        }

        Logger.debug("AppUtils.formatAddress inputNumber " + inputNumber + " parsedNumber "
                + parsedNumber);
        return parsedNumber;

    }

    public static Date getDateFromDatePicket(DatePicker datePicker)
    {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        // Calendar.set changes only year, month and day, so hour, minute, second and millisecond
        // keep the current time. Two calls on the same picker can give different instants.
        // DatePicker months are zero-based like Calendar's, so the month passes through unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Both the unix timestamps are of same day of year
     * 
     * @param firstTimestamp
     * @param secondTimestamp
     * @return true if both are same day of year, else false
     */
    public static boolean isSameDay(long firstTimestamp, long secondTimestamp)
    {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(firstTimestamp);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(secondTimestamp);

        // Both instants are read in the default time zone, so the result depends on the device's
        // zone. Checking ERA and YEAR as well stops the same day number in different years from
        // matching.
        return (calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1
                .get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));

    }

    /** Convenience function that dumps the stuff in Intent */
    public static String dumpIntent(Intent intent, String prefix)
    {
        // A null intent yields the text "null"; an intent without extras yields only its toString.
        String data = "null";
        if (intent != null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(intent.toString());
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                sb.append(":\n");
                Iterator i = extras.keySet().iterator();
                while (i.hasNext())
                {
                    // The optional prefix goes before every key line; for example a prefix of two
                    // spaces indents each extra.
                    if (prefix != null)
                    {
                        sb.append(prefix);
                    }
                    // Bundle keys are strings, but the raw Iterator returns Object, hence the
                    // cast.
                    String key = (String) i.next();
                    sb.append(key);
                    sb.append(" = ");
                    sb.append(extras.get(key));
                    sb.append("\n");
                }
            }
            data = sb.toString();
        }
        return data;
    }
   

    /** testing only: simulate crash for the app */
    public static void simulateCrash(Context actx, final String message, boolean hang)
    {
        // Registers a receiver for "crash_me" and then broadcasts that action. On delivery,
        // onReceive throws a NullPointerException carrying message on the thread that runs the
        // receiver.
        IntentFilter filter = new IntentFilter("crash_me");

        BroadcastReceiver recvr = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context ctx, final Intent intent)
            {
            	Logger.debug("Throwing Null Pointer exception");
                throw new NullPointerException(message);
            }

        };
        
        
         // Registration has to come before the broadcast, or nothing would receive it.
         actx.registerReceiver(recvr, filter);

        actx.sendBroadcast(new Intent("crash_me"));

        // With hang set, the caller sleeps for Integer.MAX_VALUE ms, about 24.8 days, so it does
        // not return until the process dies or the thread is interrupted.
        if (hang)
        {
            try
            {
            	Logger.debug("TESTING: WAITING FOR APPLICATION CRASH !!!");
                Thread.sleep(Integer.MAX_VALUE);
            }
            catch (InterruptedException e)
            {
                // fine: we expect our test application to crash within this
            }
        }
    }

    /**
     * Parse a non-group, non-email address for cleanup
     * 
     * @param address
     * @return parsed address (for now)
     */
    public static String parseAddress(String address, boolean allowPlus)
    {
        // Email addresses are returned untouched. Anything else is normalized, and when
        // normalizing gives null (letters or no digits), the original address is kept.
        if (!Mms.isEmailAddress(address))
        {
            String p = parsePhoneNumberForMms(address, allowPlus);
            if (p != null)
            {
                address = p;
            }
        }
        return address;
    }

    /** @return true if the calling thread runs on UI thread */
    public static boolean onMainThread()
    {
        // A thread without a looper gets null from myLooper(), which never equals the main looper,
        // so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Reflective handle to SystemProperties.get(String), resolved on first use by
     * getSystemProperty and reused afterwards.
     */
    private static Method systemPropertiesGet;

    public static String getSystemProperty(String key)
    {
        String value = null;
        try
        {
            if (systemPropertiesGet == null)
            {
                // The class loader comes from the context held by ApplicationSettings; if that
                // lookup throws, the catch below logs it and the method returns null.
                Class systemProperties = ApplicationSettings.getInstance().getContext()
                        .getClassLoader()
                        .loadClass("android.os.SystemProperties");
                systemPropertiesGet = systemProperties.getMethod("get",
                        String.class);
            }

            // get is static, so invoke takes a null receiver; any failure here is caught and
            // yields null.
            value = (String) systemPropertiesGet.invoke(null, key);
        }
        catch (Exception e)
        {
           Logger.error(AppUtils.class, "getSystemProperty:", e);
        }
        return value;
    }

    /**
     * @return true if the number matches one of the special service code patterns
     */
    public static boolean isSpecialCode(String phone)
    {
        if (phone != null)
        {
            int l = phone.length();
            
            // A 5- or 8-character string starting with "32665" matches; apart from that, only
            // lengths 11 to 14 can match.
            if ((l == 5 || l == 8) && phone.startsWith("32665")) { return true; }

            if (l < 11 || l > 14) { return false; }

            // The prefixes are tested on the raw string, so a '+' or separator in front prevents a
            // match. "11" matches at any length from 11 to 14, "9000" needs at least 12, the 777
            // to 99999999 group needs exactly 12, and "190008000" exactly 13. For example
            // "777123456789" is true, but the same prefix on 11 characters is false.
            return phone.startsWith("11") ||
                    (l >= 12 && phone.startsWith("9000")) ||
                    (l == 12 &&
                            (phone.startsWith("777") ||
                                    phone.startsWith("888") ||
                                    phone.startsWith("6500") ||
                                    phone.startsWith("75007500") ||
                                    phone
                                            .startsWith("82688000") || phone
                                    .startsWith("99999999"))) ||
                    (l == 13 && phone
                            .startsWith("190008000"));

        }
        return false;
    }
    


    /**
     * @param responseText
     * @return true if the response text is one of the retryable MMS errors
     */
    public static boolean shoudMmsRetry(final String responseText)
    {
        boolean shouldRetry = false;

        // Null or empty text is never retryable.
        if (!TextUtils.isEmpty(responseText))
        {
           Logger.debug("response text " + responseText);

            // Only a whole-string match, ignoring case, counts; a padded text such as "
            // EVDODropCall" does not match.
            if (responseText.equalsIgnoreCase(MMS_ERROR_SERVICEOPTIONREQUESTREORDER) ||
                    responseText.equalsIgnoreCase(MMS_ERROR_SERVICEOPTIONREQUESTRETRY) ||
                    responseText.equalsIgnoreCase(MMS_ERROR_SERVICEOPTIONRELEASENOREASONGIVEN) ||
                    responseText.equalsIgnoreCase(MMS_ERROR_1XDROPCALL) ||
                    responseText.equalsIgnoreCase(MMS_ERROR_MMSCNOTRESPOBDING) ||
                    responseText.equalsIgnoreCase(MMS_ERROR_EVDODROPCALL) ||
                    responseText.equalsIgnoreCase(MMS_ERROR_EVDODNSNOTRESPONDING) || responseText
                    .equalsIgnoreCase(MMS_ERROR_1XDNSNOTRESPONDING))
            {
                shouldRetry = true;
            }
        }
        return shouldRetry;
    }

    /**
     * The error texts that shoudMmsRetry treats as retryable.
     */
    public static final String MMS_ERROR_SERVICEOPTIONREQUESTREORDER = "ServiceOptionRequestReorder";
    public static final String MMS_ERROR_SERVICEOPTIONREQUESTRETRY = "ServiceOptionRequestRetry";
    public static final String MMS_ERROR_SERVICEOPTIONRELEASENOREASONGIVEN = "ServiceOptionReleaseNoReasonGiven";
    public static final String MMS_ERROR_1XDROPCALL = "1XDropCall";
    public static final String MMS_ERROR_MMSCNOTRESPOBDING = "MMSCNotResponding";
    public static final String MMS_ERROR_EVDODROPCALL = "EVDODropCall";
    public static final String MMS_ERROR_EVDODNSNOTRESPONDING = "EVDODNSNotResponding";
    public static final String MMS_ERROR_1XDNSNOTRESPONDING = "1XDNSNotResponding";

    public static boolean isDownloaderUri(String partUri)
    {
        // Pure prefix test on the string for two download-provider URI forms; nothing is resolved.
        if (partUri.startsWith("content://com.android.providers.downloads.documents/document") || partUri.startsWith("content://downloads/all_downloads/")){
            return true;
        }
        return false;
    }

    public static String truncate(String content, int byteLen){
        // Null becomes the text "null". The limit counts String chars, not encoded bytes, and
        // "..." is added on top, so truncate("abcdef", 3) gives "abc..." (6 chars). A negative
        // byteLen makes substring throw.
        if(content==null){
            content = "null";
        }else if(content.length() > byteLen) {
            content = content.substring(0, byteLen) + "...";
        }
        return content;
    }
    public static List decodeJSONStringArray(String jsonEncoded){
        // Never returns null: null, empty or unparseable input gives an empty list, and a failure
        // partway keeps the elements already added.
        final List data = new ArrayList();
        if (jsonEncoded != null && jsonEncoded.length() != 0){
            try{
                final JSONArray jsonArray = new JSONArray(jsonEncoded);
                final int count = jsonArray.length();
                for(int i=0;i < count;i++){
                    // getString turns non-string elements into text, so [1,"a"] yields "1" and
                    // "a".
                    data.add(jsonArray.getString(i));
                }
            }catch(Exception e){
                Logger.error(AppUtils.class, "decodeJSONStringArray: error parsing " + jsonEncoded, e);
            }
        }
        return data;
    }

    public static String encodeJSONStringArray(final Iterable collection ){
        JSONStringer json = new JSONStringer();
        try{
            json.array();
            // The raw Iterable is cast unchecked, so a non-String element throws
            // ClassCastException at this loop, which the catch logs.
            for(String s : (Iterable<String>) collection){
                json.value(s);
            }
            json.endArray();
        }catch(Exception ex){
            Logger.error(AppUtils.class, "encodeJSONStringArray: error encoding " + collection, ex);
        }
        return json.toString();
    }

    public static String getStackTrace(){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The Throwable is only printed, never thrown; the trace starts at this method's frame and
        // goes down through its callers.
        new Throwable().printStackTrace(pw);
        return sw.toString();
    }
}
