/*
 * Holds the MMS settings as strings in one static map: init clears it and reads the mms_config XML
 * and then the device XML into it, so a device entry replaces the entry of the same name. Getters
 * parse entries on demand and fall back to built-in defaults, which are all they return until init
 * has run.
 */
package com.pelvatix.bvolte.mms;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.shared.util.log.core.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * The MMS settings: the typed name/value entries of the mms_config resource, with the device
 * config of the maker laid over them, and whether the device is a tablet.
 */
public class MmsConfig {
    private static final int DEFAULT_MAX_MESSAGE_SIZE = 300 * 1024;
    private static final int DEFAULT_MESSAGES_PER_THREAD = 10000;

    private static final HashMap<String, String> values = new HashMap<String, String>();
    private static boolean tablet;

    /**
     * Loads mms_config, then the device config over it, and the isTablet flag.
     */
    public static void init(Context context, int deviceConfigXml, int mmsConfigXml, int isTabletBool) {
        synchronized (values) {
            // Cleared first so that a second init keeps no entries the new resources no longer
            // have.
            values.clear();
            load(context, mmsConfigXml);
            load(context, deviceConfigXml);
        }
        try {
            // A missing isTablet resource throws a RuntimeException, which is logged, and the
            // device is then taken as not a tablet.
            tablet = context.getResources().getBoolean(isTabletBool);
        } catch (RuntimeException e) {
            Logger.error(MmsConfig.class, "init: no isTablet resource", e);
            tablet = false;
        }
        Logger.debug(MmsConfig.class, "init: tablet = " + tablet + ", config = " + values);
    }

    private static void load(Context context, int xml) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xml);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Any start tag with a name attribute is an entry, and its text, read up to the
                // end tag by nextText, is the trimmed value; the tag name itself, such as int or
                // bool, plays no part.
                if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null) {
                    String name = parser.getAttributeValue(null, "name");
                    String text = parser.nextText();
                    values.put(name, text == null ? null : text.trim());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error ends this file but keeps the entries read before it.
            Logger.error(MmsConfig.class, "load: bad config " + xml, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    public static boolean isTabletDevice() {
        return tablet;
    }

    private static int getInt(String name, int defaultValue) {
        synchronized (values) {
            String value = values.get(name);
            try {
                // A missing or non-numeric value gives the default: with no maxMessageSize entry
                // the result is 300 * 1024 = 307200.
                return value == null ? defaultValue : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public static int getMaxMessageSize() {
        return getInt("maxMessageSize", DEFAULT_MAX_MESSAGE_SIZE);
    }

    /**
     * How many messages a thread keeps when old ones are deleted.
     */
    public static int getDefaultSMSMessagesPerThread() {
        return getInt("defaultSMSMessagesPerThread", DEFAULT_MESSAGES_PER_THREAD);
    }
}
