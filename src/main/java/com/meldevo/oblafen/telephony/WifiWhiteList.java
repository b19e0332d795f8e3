/*
 * Decides whether a dialled number must use CS calling instead of VoWiFi. It strips separators,
 * then checks the result in a fixed order: exact CS-only matches, CS-only prefixes, length, exact
 * white-list matches and white-list prefixes. The first rule that matches decides the answer.
 */
package com.meldevo.oblafen.telephony;

import android.telephony.PhoneNumberUtils;

import com.meldevo.utils.Log;

public class WifiWhiteList
{
  private static final String[] CS_ONLY_LIST = { "*228", "611", "911" };
  
  private static final String[] PREFIX_CS_ONLY_PREFIX = { "*72" };
  
  private static final String[] PREFIX_WIFI_WHITE_LIST = { "*67", "*82" };
  
  private static final String[] WIFI_WHITE_LIST = { "*65", "*85", "*86", "62", "*62", "#62", "111", "*111", "#111", "222", "*222", "#222", "225", "*225", "#225", "333", "*333", "#333", "289", "*289", "#289", "*490", "*491", "*492", "*493", "*494", "*495" };
  
  /**
   * The length check below compares against the literal 7, which matches this value.
   */
  private static final int WIFI_MIN_LENGTH = 7;
  
  // CS-only entries win; long numbers may use VoWiFi; short ones only when white-listed.
  public static boolean isPhoneNumberRestrictedToCS(String number)
  {
    // Only ever returned as true; every false result is a literal return.
    boolean restricted = true;
    String stripped = PhoneNumberUtils.stripSeparators(number);
    // Null or empty input after stripping is treated as not restricted and returns false.
    if ((stripped == null) || (stripped.length() == 0))
    {
      Log.logMessage(new Object[] { "WiFiWhiteList: unexpected number" });
      return false;
    }
    for (String csOnly : CS_ONLY_LIST) {
      if (stripped.equals(csOnly))
      {
        Log.logMessage(new Object[] { "WiFiWhiteList: CS only number" });
        return restricted;
      }
    }
    // Prefixes are checked before length, so "*721234567" stays CS-only even though it has 10
    // characters.
    for (String csOnlyPrefix : PREFIX_CS_ONLY_PREFIX) {
      if (stripped.startsWith(csOnlyPrefix))
      {
        Log.logMessage(new Object[] { "WiFiWhiteList: CS only prefix" });
        return restricted;
      }
    }
    // Example: "5551234" has 7 characters and returns false here without consulting either white
    // list.
    if (stripped.length() >= 7)
    {
      Log.logMessage(new Object[] { "WiFiWhiteList: long number, try over VoWiFi" });
      return false;
    }
    for (String allowed : WIFI_WHITE_LIST) {
      if (stripped.equals(allowed))
      {
        Log.logMessage(new Object[] { "WiFiWhiteList: part of white list, allowed on VoWiFi" });
        return false;
      }
    }
    // Example: "*6755" is shorter than 7 and matches no exact entry, but it starts with "*67" and
    // so returns false.
    for (String allowedPrefix : PREFIX_WIFI_WHITE_LIST) {
      if (stripped.startsWith(allowedPrefix))
      {
        Log.logMessage(new Object[] { "WiFiWhiteList: part of prefix white list, allowed on VoWiFi" });
        return false;
      }
    }
    // Reached by short numbers matching nothing, such as "123".
    Log.logMessage(new Object[] { "WiFiWhiteList: default return: only go to CS" });
    return restricted;
  }
}
