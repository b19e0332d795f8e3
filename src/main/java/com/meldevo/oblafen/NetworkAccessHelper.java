/*
 * Reports the device's network access state to the rest of the program. It builds an
 * access-network descriptor string from the Wi-Fi BSSID or the cell location, maps the active
 * connection to a numeric technology level, and reads roaming, SIM and device identifiers. It also
 * sets up an Apache HttpClient proxy on mobile links and tries to bring up the high-priority
 * mobile network with a route to a host. Every member is static, and two shared static fields
 * steer the readers: useMock sends readAccessInfo, readNetTechnology and readRoaming to values
 * stored in the MockConnectivity preferences, and netHint can override the mobile subtype the
 * platform reports. forceAutoconfigAccess leads to forceMobileConnectionForAddress, which hands
 * off to enableHiPriPart2 for the route request.
 */
package com.meldevo.oblafen;

import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteInfo;

public class NetworkAccessHelper {
  /**
   * Device-type values are combined by addition in getDeviceType, which starts from the smartphone
   * value 0 and adds the tablet value 10 when the device has no phone radio.
   */
  final public static int DEVICE_TYPE_SMARRTPHONE = 0;
  final public static int DEVICE_TYPE_TABLET = 10;
  final public static int DEVICE_TYPE_PC = 20;
  final public static int DEVICE_TYPE_M2M = 100;

  /**
   * Outcomes returned by forceAutoconfigAccess, forceMobileConnectionForAddress and
   * enableHiPriPart2.
   */
  final public static int RADIO_ACCESS_FAILED = 0;
  final public static int RADIO_ACCESS_OK = 1;
  final public static int RADIO_ACCESS_IN_PROGRESS = 2;

  final public static String MCC_PERU = "716";
  final public static String MCC_COLOMBIA = "732";
  final public static String MCC_CHILE = "730";

  /**
   * Process-wide switch; while true, the three public readers return values from the
   * MockConnectivity preferences instead of querying the system services.
   */
  private static boolean useMock = false;
  /**
   * Mobile subtype hint; -1 means unset, and readNetTechnology only applies it when it is greater
   * than zero.
   */
  private static int netHint = -1;

  /**
   * Upper-case hex of x, left-padded with zeros to at least exp digits and never truncated:
   * hex(255, 4) gives "00FF", while hex(0x12345, 4) keeps all five digits "12345".
   */
  private static String hex(int x, int exp) {
    Integer i = new Integer(x);
    String s = Integer.toHexString(x).toUpperCase();
    while (s.length() < exp)
      s = "0" + s;
    return s;
  }
  
  public static void setUseMock(boolean value) {
    useMock = value;
  }
  
  /**
   * A hint of -1 is ignored, so once a hint is stored this method cannot clear it back to -1;
   * passing 0 stores 0, which switches off the override because readNetTechnology requires a hint
   * above zero.
   */
  public static void setNetHint(int hint) {
    if (-1 != hint) {
      Log.logMessage("NetworkAccessHelper: setNetHint: hint=", hint);
      netHint = hint;
    }
  }
  
  /**
   * Returns an access descriptor such as "IEEE-802.11; i-wlan-node-id=<bssid>" for Wi-Fi or
   * "3GPP-E-UTRAN; utran-cell-id-3gpp=<cell data>" for LTE, or null when there is no usable
   * connection or the subtype is unrecognized. A SecurityException is caught, and only mobile
   * networks then get a fixed WLAN-style value.
   */
  public static String readAccessInfo(Context ctx) {
    String r =  null;

    if (useMock) return mockReadAccessInfo(ctx);

    ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();

    try {
      if (info == null) {
        Log.logMessage("NetworkAccessHelper: NO CONNECTION (no info)");
        // With no active network the result is null either way: this returns early when a hint is
        // set, and otherwise falls through with r still null.
        if (netHint > 0) 
          return null;
      } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();
        String mac = (null!=winfo) ? winfo.getBSSID() : null;
        if (TextUtils.isEmpty(mac)) {
          Log.logMessage("NetworkAccessHelper: NO CONNECTION (type=WiFi)");
          return null;
        } else {
          // The BSSID loses its colons and is lower-cased, so "AA:BB:CC:DD:EE:FF" becomes
          // "aabbccddeeff".
          r = "IEEE-802.11; i-wlan-node-id=" + mac.replaceAll(":", "").toLowerCase();
        }
      } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        TelephonyManager tel = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        Log.logMessage("NetworkAccessHelper: NetworkInfo=" + info);
        CellLocation loc = tel.getCellLocation();
        String data = "";
  
        // The subtype is read before the cell-data branch so the type-name check below can replace
        // it.
        int theType = info.getSubtype();
        if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
          // GSM, LTE
          GsmCellLocation gsm = (GsmCellLocation)loc;
          if (null != gsm) {
            // Cell data is the SIM's MCC+MNC, then the location area code padded to two hex
            // digits, then the cell id padded to four. For operator "12345", LAC 0x1A and CID 0xB2
            // it is "123451A00B2".
            data = tel.getSimOperator() + hex(gsm.getLac(), 2) + hex(gsm.getCid(), 4);
          }
        } else if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
          // CDMA
          CdmaCellLocation cdma = (CdmaCellLocation)loc;
          if (null != cdma) {
            // The CDMA data is system id and network id at four hex digits each, a fixed "00",
            // then the base station id at four digits. For example, 1, 2, 3 give
            // "0001000200000003".
            data = hex(cdma.getSystemId(), 4) + hex(cdma.getNetworkId(), 4) +
                   hex(0, 2) + hex(cdma.getBaseStationId(), 4);
          }
        }
        
        // workaround for verizon's 4G service
        if (info.getTypeName().compareTo("mobile_vzwapp") == 0)
          theType = TelephonyManager.NETWORK_TYPE_LTE;
        
        // Each branch omits the parameter when no cell data was gathered, for example when
        // getCellLocation returned null.
        switch (theType) {
          case TelephonyManager.NETWORK_TYPE_LTE:
            r = (data.length() <= 0) ? "3GPP-E-UTRAN" : ("3GPP-E-UTRAN; utran-cell-id-3gpp=" + data);
            break;
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
            r = (data.length() <= 0) ? "3GPP-UTRAN-FDD" : ("3GPP-UTRAN-FDD; cid=" + data);
            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
            r = (data.length() <= 0) ? "3GPP-UTRAN" : ("3GPP-UTRAN; utran-cell-id-3gpp=" + data);
            break;
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_EDGE:
            r = (data.length() <= 0) ? "3GPP-GERAN" : ("3GPP-GERAN; cgi-3gpp=" + data);
            break;
          case TelephonyManager.NETWORK_TYPE_HSPAP:
            r = (data.length() <= 0) ? "3GPP-UTRAN-FDD" : ("3GPP-UTRAN-FDD; cid=" + data);
            break;
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_IDEN:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
          case TelephonyManager.NETWORK_TYPE_EHRPD:
            // TODO: 1X is assumed, not always is that the case
            r = "3GPP2-1X; ci-3gpp2=" + data;
            break;
          // Unknown subtypes return null directly, so the final log line is skipped for them.
          default:
            Log.logMessage("NetworkAccessHelper: Unrecognized subtype " + theType);
            return null;
        }
      }
    } catch (SecurityException e) {
      e.printStackTrace();
      // Only a mobile network gets the fixed placeholder when location access is refused; any
      // other network type, or no network, yields null.
      if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE))
        r = "IEEE-802.11n; i-wlan-node-id=ffffffffffff";
      else r = null;
    }
    Log.logMessage("NetworkAccessHelper: P-Access-Network-Info: " + r );
    
    return r;
  }

  /*  
   * Read information about the network associated to the active NetworkInfo
   */
  public static int readNetTechnology(Context ctx) {
    // Returns 0 for no network, a restricted context or a non-mobile, non-Wi-Fi link;
    // DEVICE_TYPE_M2M (100) for Wi-Fi; and 20, 25, 30, 35 or 40 for mobile technologies from GPRS
    // up to LTE.
    int r = 0;

    if (useMock) return mockReadNetTechnology(ctx);

    ConnectivityManager cm = (ConnectivityManager)
        ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    Log.logMessage("NetworkAccessHelper: readNetTechnology: info=", info);
    if (info == null)
    {
      // no service / connection
      r = 0;
    }
    else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
      WifiInfo winfo = wifiManager.getConnectionInfo();
      // Wi-Fi reports 100 whenever connection info exists, without checking that the BSSID is set,
      // unlike readAccessInfo.
      if (null != winfo)
        r = NetworkAccessHelper.DEVICE_TYPE_M2M;
    } else {
      // The restriction check applies only to non-Wi-Fi networks, and it forces 0 before the
      // mobile subtype is examined.
      boolean restricted = AvatarUtils.isRestricted(ctx);
      if(restricted)
    	  r = 0;
      else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
      {
        int tech = info.getSubtype();
        Log.logMessage("NetworkAccessHelper: readNetTechnology: subtype=", tech, ", netHint=", netHint);
        
        // workaround for verizon's 4G service
        if (info.getTypeName().compareTo("mobile_vzwapp") == 0)
          tech = TelephonyManager.NETWORK_TYPE_LTE;
        // The hint replaces the platform subtype unless the subtype is LTE, so LTE is never
        // downgraded. For example, subtype UMTS with hint HSDPA becomes HSDPA and yields 35
        // instead of 30.
        if ((tech != netHint) && (tech != TelephonyManager.NETWORK_TYPE_LTE) && (netHint > 0)) {
          Log.logMessage("NetworkAccessHelper: Using subtype ", netHint, " from PhoneStateListener");
          tech = netHint;
        }
        
        switch (tech) {
          case TelephonyManager.NETWORK_TYPE_GPRS:
            r = 20;
            break;
          case TelephonyManager.NETWORK_TYPE_EDGE:
            r = 25;
            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
            r = 30;
            break;
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_IDEN:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
          case TelephonyManager.NETWORK_TYPE_EHRPD:
          case TelephonyManager.NETWORK_TYPE_HSPAP:
            r = 35;
            break;
          case TelephonyManager.NETWORK_TYPE_LTE:
            r = 40;
            break;
          default:
            // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, throws
            // IllegalArgumentException, so callers on such networks receive an exception rather
            // than a level.
            throw new IllegalArgumentException("Unrecognized network type " + tech);
        }
      } else
        r = 0;
    }

    return r;
  }

  /*
   * Reads roaming information from the current NetworkInfo
   */
  public static boolean readRoaming(Context ctx) {
    if (useMock) return mockReadRoaming(ctx);

    ConnectivityManager cm = (ConnectivityManager)
      ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    TelephonyManager tm = (TelephonyManager)
      ctx.getSystemService(Context.TELEPHONY_SERVICE);

    if (tm.isNetworkRoaming())
    {
      return true;
    }

    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    return networkInfo != null && networkInfo.isRoaming();
  }
  
  /*
   * Should be called to apply proxy settings into a HttpClient
   */
  public static void applyProxySettings(HttpClient client, URI uri, Context ctx) {
    ConnectivityManager cm =
        (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (null == info) return;
    switch (info.getType()) {
      case ConnectivityManager.TYPE_MOBILE:
      case ConnectivityManager.TYPE_MOBILE_DUN:
      case ConnectivityManager.TYPE_MOBILE_HIPRI:
      case ConnectivityManager.TYPE_MOBILE_MMS:
      case ConnectivityManager.TYPE_MOBILE_SUPL:
        if ((null != Proxy.getDefaultHost()) && (Proxy.getDefaultPort() > 0)) {
          HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
          Log.logMessage("applyProxySettings: will use ", proxy);
          // Plain http uses the proxy as the default route. Any other scheme gets a forced route
          // that tunnels through the proxy with a layered protocol on top.
          if (uri.getScheme().equalsIgnoreCase("http")) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
          } else {
            int port = uri.getPort();
            // A URI without an explicit port is assumed to use 443 for the tunnelled route.
            if (-1 == port) port = 443;
            HttpRoute route = new HttpRoute(new HttpHost(uri.getHost(), port, uri.getScheme()), null, proxy, true, RouteInfo.TunnelType.TUNNELLED, RouteInfo.LayerType.LAYERED);
            client.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE, route);
          }
        }
        break;
      default:
        break;
    }
  }

  /*
   * Forces the connection to be attempted through the mobile network,
   * provided a SIM operator is available
   */
  public static int forceAutoconfigAccess(Context ctx, String hostname, boolean asyncEnableRoute) {
    TelephonyManager tel = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    if (null == tel) return RADIO_ACCESS_FAILED; // no telephony manager?
    String operator = tel.getSimOperator();
    if ((null == operator) || (operator.length() == 0)) {
      // no sim card available or no roaming provider available
      return RADIO_ACCESS_FAILED;
    } else {
      return forceMobileConnectionForAddress(ctx, hostname, asyncEnableRoute);
    }
  }
  
  /*
   * Given an hostname or IP this function will return the equivalent as a
   * integer for use with requestRouteToHost.
   * 
   * @return -1 if the host cannot be resolved
   */
  private static int lookupHost(String hostname) {
    InetAddress inetAddress;
    try {
      inetAddress = InetAddress.getByName(hostname);
    } catch (UnknownHostException e) {
      return -1;
    }
    byte[] addrBytes;
    int addr;
    addrBytes = inetAddress.getAddress();
    addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16) | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
    return addr;
  }
  
  /*
   * This method attempts to force a mobile connection for the given address.
   * @return RADIO_ACCESS_OK if the line is already provisioned or the route could be set up,
   * RADIO_ACCESS_IN_PROGRESS if the high-priority network is not connected yet,
   * RADIO_ACCESS_FAILED otherwise
   */
  private static int forceMobileConnectionForAddress(Context ctx, String address, boolean asyncEnableRoute) {
    // The checks run in order: a ConnectivityManager exists, a SIM is present, the mobile network
    // is not already connected or connecting (which returns OK), and the mobile network is
    // available. Only after all of them is the high-priority feature requested.
    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      Log.logMessage("NetworkAccessHelper: ConnectivityManager is null, cannot try to force a mobile connection");
      return RADIO_ACCESS_FAILED;
    }
    
    TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    if (tel.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
      Log.logMessage("NetworkAccessHelper: device has no SIM card");
      return RADIO_ACCESS_FAILED; // no SIM card
    }
    
    // is 3g already connected?
    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    // A mobile link that is already up or connecting is treated as success, and no host route is
    // requested for the address.
    if (ni.isConnectedOrConnecting()) {
      Log.logMessage("NetworkAccessHelper: 3G is already ON");
      return RADIO_ACCESS_OK;
    }
    
    // can 3g be connected?
    if (!ni.isAvailable()) {
      Log.logMessage("NetworkAccessHelper: no connectivity");
      // no connectivity what-so-ever
      return RADIO_ACCESS_FAILED;
    }
    
    // if asyncEnableRoute is true we JUST return at this point with RADIO_ACCESS_IN_PROGRESS.
    if (asyncEnableRoute) {
      Log.logMessage("NetworkAccessHelper: ignoreHiPri, return in progress");
      return RADIO_ACCESS_IN_PROGRESS;
    }
    
    // the only option is to start using the network and establish a route
    Log.logMessage("NetworkAccessHelper: force 3G routing for hostname " + address);
    
    NetworkInfo hiPriInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
    if (hiPriInfo == null) {
      Log.logMessage("NetworkAccessHelper: networkInfo is null");
      return RADIO_ACCESS_FAILED;
    }
    NetworkInfo.State state = hiPriInfo.getState();
    Log.logMessage("NetworkAccessHelper: TYPE_MOBILE_HIPRI network state: " + state);
    // The feature is requested only when the high-priority network is neither connected nor
    // connecting, which avoids a second request while one is pending.
    if ((0 != state.compareTo(NetworkInfo.State.CONNECTED)) && (0 != state.compareTo(NetworkInfo.State.CONNECTING))) {
      // request the high-priority mobile network
      int result = cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
      Log.logMessage("NetworkAccessHelper: startUsingNetworkFeature for enableHIPRI result: " + result);
      if (-1 == result) {
        Log.logMessage("NetworkAccessHelper: Wrong result of startUsingNetworkFeature, maybe problems");
        return RADIO_ACCESS_FAILED;
      }
    }

    // This runs right after the request, so a network that is still connecting yields
    // RADIO_ACCESS_IN_PROGRESS; enableHiPriPart2 can be called again later to finish the route.
    return enableHiPriPart2(ctx, address);
  }

  /*
   * This version doesn't spin any retry task
   */
  static int enableHiPriPart2(Context context, String hostname) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      Log.logMessage("NetworkAccessHelper: ConnectivityManager is null, cannot try to force a mobile connection");
      return RADIO_ACCESS_FAILED;
    }
    // is the high-priority mobile network connected?
    NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
    if (0 != state.compareTo(NetworkInfo.State.CONNECTED)) {
      Log.logMessage("NetworkAccessHelper: TYPE_MOBILE_HIPRI network state: " + state);
      return RADIO_ACCESS_IN_PROGRESS;
    }
    if (null == hostname)
      return RADIO_ACCESS_OK;
    // resolve the host so a route to it can be requested
    int addr = lookupHost(hostname);
    // lookupHost signals a failed DNS resolution with -1.
    if (-1 == addr) {
      Log.logMessage("NetworkAccessHelper: Wrong host address transformation, result was -1");
      return RADIO_ACCESS_FAILED;
    }
    boolean result = cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, addr);
    Log.logMessage("NetworkAccessHelper: requestRouteToHost result: " + result);
    if (false == result) {
      Log.logMessage("NetworkAccessHelper: Wrong requestRouteToHost result: expected true, but was false");
      return RADIO_ACCESS_FAILED;
    }
    return RADIO_ACCESS_OK;
  }

  /*
   * Reads access information from a stored preference file
   */
  private static String mockReadAccessInfo(Context context)
  {
    SharedPreferences prefs =
      context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
    String t = prefs.getString("Technology", "WiFi");
    boolean roaming = prefs.getBoolean("Roaming", false);

    // TODO: doesn't handle roaming / LTE roaming / etc.

    if (t.equalsIgnoreCase("WiFi"))
    {
      return "IEEE-802.11; mock";
    }
    else if (t.equalsIgnoreCase("4G") || t.equalsIgnoreCase("LTE")) {
      return "3GPP-E-UTRAN; mock";
    }
    else if (t.equalsIgnoreCase("3G+") || t.equalsIgnoreCase("HSPA")) {
      return "3GPP-UTRAN; mock";
    }
    else if (t.equalsIgnoreCase("3G"))
    {
      return "3GPP-UTRAN; mock";
    }
    else if (t.equalsIgnoreCase("2G"))
    {
      return "3GPP-GERAN; mock";
    }
    else
    {
      return "np";
    }
  }
  
  private static int mockReadNetTechnology(Context context)
  {
    int r = 0;
    SharedPreferences prefs =
      context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
    String t = prefs.getString("Technology", "WiFi");
    boolean roaming = prefs.getBoolean("Roaming", false);

    if (t.equalsIgnoreCase("WiFi"))
    {
      r = NetworkAccessHelper.DEVICE_TYPE_M2M;
    }
    else if (t.equalsIgnoreCase("4G") || t.equalsIgnoreCase("LTE")) {
      r = 40;
    }
    else if (t.equalsIgnoreCase("3G+") || t.equalsIgnoreCase("HSPA")) {
      r = 35;
    }
    else if (t.equalsIgnoreCase("3G"))
    {
      r = 30;
    }
    else if (t.equalsIgnoreCase("EDGE")) {
      r = 25;
    }
    else if (t.equalsIgnoreCase("2G"))
    {
      r = 20;
    }

    return r;
  }

  private static boolean mockReadRoaming(Context context)
  {
    SharedPreferences prefs =
      context.getSharedPreferences("MockConnectivity", Context.MODE_PRIVATE);
    String t = prefs.getString("Technology", "WiFi");
    boolean roaming = prefs.getBoolean("Roaming", false);

    return roaming;
  }


  private static String getImsi(Context ctx) {
    // A subscriber id longer than 15 characters is cut to its first 15; shorter values and null
    // pass through.
    TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    String imsi = null;
    if (null != telManager) {
      imsi = telManager.getSubscriberId();
      if ((null!=imsi) && (imsi.length() > 15))
        return imsi.substring(0, 15);
    }
    return imsi;
  }
  
  private static String getImei(Context ctx) {
    TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    String imei = null;
    if(null != telManager)
    {
      imei = telManager.getDeviceId();
      Log.logMessage("NetworkAccessHelper: getImei: ", imei);
    }
    return imei;
  }
  
  private static String getMsisdn(Context ctx) {
    // When the device id equals one fixed value, a fixed number is returned without reading the
    // line number.
    String msisdn = getImei(ctx);
    if ("350000000000001".equals(msisdn)) {
      return "15555550100";
    } else {
      TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
      msisdn = null;
      if (null != telManager) {
        msisdn = telManager.getLine1Number();
        // fix, but heuristically, for US country code
        if ((null != msisdn) && (msisdn.length() == 10) && (telManager.getSimOperator().startsWith("310") || telManager.getSimOperator().startsWith("311")))
          msisdn = "1" + msisdn;
      }
      return msisdn;
    }
  }
  
  private static String getAndroidId(Context ctx) {
    String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    Log.logMessage("NetworkAccessHelper: getAndroidId=" + androidId);
    return androidId;
  }
  
  private static boolean isCapableLte(Context ctx) {
    return true;
  }

  /**
   * Any failure while querying connectivity is caught and reported as not on Wi-Fi.
   */
  public static boolean isConnectedToWiFi(Context context) {
    try{
       ConnectivityManager connectivityManager = 
        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
       if (networkInfo != null)
         return (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
      }catch (Throwable e) {
        e.printStackTrace();
      }
      return false;
  }
  
  /**
   * Returns the ConnectivityManager type of the active network, or -1 when there is none or the
   * query throws.
   */
  public static int getConnectionType(Context context){
    try{
       ConnectivityManager connectivityManager = 
        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
       if (networkInfo != null)
    	   return networkInfo.getType();
      }catch (Throwable e) {
        e.printStackTrace();
      }
      return -1;
  }
  
  public static String getMCC(Context context){
	  // Returns the first three characters of the SIM operator code when it is longer than three;
	  // otherwise the raw value, which may be null, empty or exactly three characters.
	  String mccMnc = null;
	  try{
		  TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	      mccMnc = telManager.getSimOperator();
	      if ((null!=mccMnc) && (mccMnc.length() > 3))
	          return mccMnc.substring(0, 3);
		  
	  }catch(Exception e){
		  e.printStackTrace(); 
	  }
	  return mccMnc;
  }
  
  public static int getDeviceType(Context context){
	  int deviceType = DEVICE_TYPE_SMARRTPHONE;
	  try{
	      TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	      int phoneType = telManager.getPhoneType();
	      Log.logMessage("NetworkAccessHelper: getDeviceType: phoneType=", phoneType);
	      // A device without a phone radio is counted as a tablet: 0 plus 10 gives
	      // DEVICE_TYPE_TABLET. An exception leaves the smartphone value.
	      if(phoneType == TelephonyManager.PHONE_TYPE_NONE) 
	    	  deviceType += DEVICE_TYPE_TABLET;
	  }catch (Throwable e) {
		  e.printStackTrace();
	  }
	  
	  Log.logMessage("NetworkAccessHelper: getDeviceType: deviceType=", deviceType);
	  return deviceType;
  }

  public static String getDeviceName(Context context){
	  return Build.DEVICE;
  }
  
  public static boolean isNetworkAvailable(Context context){
      boolean isAvailable = false;
      try{
          ConnectivityManager connectivityManager = 
              (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
          // Counts as available only when an active network exists and is fully connected, not
          // merely connecting.
          if(networkInfo != null && networkInfo.isConnected()){
              isAvailable = true;
          }
      }catch (Exception e) {
          e.printStackTrace();
      }
      return isAvailable;
  }
  
  /*
   * This function gets the mcc and mnc of the SIM being used
   * 
   * @param context
   * @return String containing mcc & mnc, or NULL
   */
  public static String getSimMCCMNC(Context context){
      // Reads MCC+MNC from the SIM, not from the registered network; an empty value becomes null
      // through formatMccMnc, and exceptions are caught and logged.
      String mccMnc = null;
      try{
          TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
          mccMnc = telManager.getSimOperator();
          mccMnc = formatMccMnc(mccMnc);

      }catch (Exception e) {
          e.printStackTrace();
      }
      return mccMnc;
  }
  
  /**
   * This function gets the mcc and mnc of the network operator
   * 
   * @param context
   * @return String containing mcc & mnc
   */
  public static String getOperatorMCCMNC(Context context){
      // Reads MCC+MNC from the network the device is registered on, which can differ from the SIM
      // operator while roaming.
      String mccMnc = null;
      try{
          TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
          mccMnc = telManager.getNetworkOperator();
          mccMnc = formatMccMnc(mccMnc);
      }catch (Exception e) {
          e.printStackTrace();
      }
      return mccMnc;
  }
  
  /*
   * This function formats the MCC and MNC to have always the same size
   * in case the original data has less than 6 digits, the MNC gets
   * zeros added to its left side and thus the output has 6 digits.
   * @return String containing the formatted MCC and MNC
   */
  public static String formatMccMnc(String mccMnc){
      if(mccMnc != null){
          int len = mccMnc.length();
          if(len == 0)
              return null;      
          if(len > 3 && len < 6){
              String mcc = mccMnc.substring(0, 3);
              String mnc = mccMnc.substring(3);
              String mncFix = mnc;
              int psize = mnc.length();
              if(psize == 1){ 
                  mncFix = "00" + mnc;
              }else if(psize == 2){
                  mncFix = "0" + mnc;
              }
              mccMnc = mcc + mncFix;
          }
      }
      return mccMnc;
  }

  /**
   * Implemented in native code, so the library that provides it must be loaded before this is
   * called, or the call throws UnsatisfiedLinkError.
   */
  public static native void setAndroidObjects(Context androidContext);

}
