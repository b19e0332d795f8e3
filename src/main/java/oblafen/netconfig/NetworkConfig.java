/*
 * Keeps one network's settings as string pairs in a Hashtable and loads them from JSON.
 * fetchSettings picks the source: the raw resource named by resourceName when loadResource is set,
 * otherwise a directory server queried over HTTP when directory is set. Both paths pass the parsed
 * object to parseSettings. parseSettings renames some server keys, flattens the rcs_e object into
 * upper-cased keys and stores everything else as given. getSettings copies several keys to the
 * names the stack reads and normalizes Wavein.agc before handing out the table.
 */
package oblafen.netconfig;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents a network configuration.
 */
public class NetworkConfig
{
    /**
     * Raw Hashtable shared by all the accessors. It rejects null keys and values with
     * NullPointerException, so every setSetting call needs both to be non-null.
     */
    public final Hashtable settings = new Hashtable();
    public String name;
    /**
     * When true, fetchSettings reads the resource named by resourceName and ignores directory.
     */
    public boolean loadResource;
    public String resourceName;
    public boolean ignoreVersionServer;
    public boolean directory;
    /**
     * Used only when directory is set and loadResource is not; the device query string is appended
     * to it.
     */
    public String directoryUrl;
    public boolean autoConfig;
    public boolean useMockClasses;
    public boolean valid;
    public String domain;
    public String proxy;
    public boolean stub;
    public boolean customEndpoint;
    public String endpoint;
    @Deprecated public String syncAdapterType;
    @Deprecated public String syncAdapterName;

    public NetworkConfig()
    {
    }

    public void setSetting(String key, String value)
    {
        settings.put(key, value);
    }

    public void removeSetting(String key)
    {
        settings.remove(key);
    }

    /** The network config builders set a setting with addParam(key, value). */
    public void addParam(String key, String value)
    {
        setSetting(key, value);
    }

    /** addParam(key) drops a setting that a base config has set. */
    public void addParam(String key)
    {
        removeSetting(key);
    }

    // The startup code names the setting accessors in these forms.

    public void set(String key, String value)
    {
        setSetting(key, value);
    }

    public String get(String key)
    {
        return getSetting(key);
    }

    public void remove(String key)
    {
        removeSetting(key);
    }

    /**
     * Runs the key copies on every call, so the returned table already contains them. It is the
     * live table, so changes the caller makes alter this config.
     */
    public Hashtable getSettings()
    {
        applyLegacyKeys();

        return settings;
    }

    public String getSetting(String key)
    {
        return (String) settings.get(key);
    }
    
    /**
     * Returns true if the setting equals "true", ignoring case.
     * @param key
     * @return
     */
    public boolean getBooleanSetting(String key)
    {
        // A missing key gives null, and "true".equalsIgnoreCase(null) is false, so absent settings
        // read as false. "TRUE" reads as true; "1" does not.
        String value = getSetting(key);
        return "true".equalsIgnoreCase(value);
    }
    
    /**
     * Returns def when the key is missing or the text is not a plain integer. "42" gives 42, while
     * " 42" or "4.2" makes parseInt throw; the trace is printed and def is returned.
     */
    public int getIntSetting(String key, int def)
    {
        int result = def;
        String str = getSetting(key);
        if(str!=null)
        {
            try
            {
                result = Integer.parseInt(str);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies settings stored under their server keys to the keys used by the stack.
     */
    private void applyLegacyKeys()
    {
        // Each copy leaves the source key in place and overwrites the target. For example, a value
        // set directly under XDMS.Host is replaced whenever oblafen_xdms exists.
        String value;

        value = getSetting("oblafen_xdms");
        if (value != null)
        {
            settings.put("XDMS.Host", value);
        }

        value = getSetting("oblafen_avatar_repository_url");
        if (value != null)
        {
            settings.put("Avatar.PublishURL", value);
        }
        
        value = getSetting("oblafen_nab_base_url");
        if (value != null)
        {
            settings.put("NAB.URL", value);
        }
        
        value = getSetting("oblafen_snas_base_url");
        if (value != null)
        {
            settings.put("snas.url", value);
        }

        value = getSetting("corg-breakout");
        if (value != null)
        {
            settings.put("CORG.BreakoutURI", value);
        }

        value = getSetting("IM_USE_REPORTS");
        if (value != null)
        {
            settings.put("MSRP.Chat.Report", value);
        }
        
        // Normalizes Wavein.agc to "1" or "0". "true" in any case, or "1", gives "1"; any other
        // text, and a missing key, give "0". So after getSettings this key is always present.
        if (getBooleanSetting("Wavein.agc") || "1".equals(getSetting("Wavein.agc")))
        {
        	settings.put("Wavein.agc", "1");
        }
        else
        {
        	settings.put("Wavein.agc", "0");
        }
    }
    
    /**
     * Looks up resourceName among the app's raw resources; getIdentifier returns 0 when nothing
     * matches, which leads to the IOException at the end. The whole resource is read in 1024-byte
     * chunks until read returns -1, decoded with the platform default charset, parsed as one JSON
     * object and merged into settings. A parse failure becomes an IOException, and both streams
     * are closed in the finally block in every case.
     */
    private void loadFromResource(Context context) throws IOException
    {
        Log.logMessage(new Object[]{"NetworkConfig: loadDocumentFromResource: resName=", resourceName});

        Resources res = context.getResources();
        int resId = res.getIdentifier(resourceName, "raw", context.getPackageName());
        
        Log.logMessage("NetworkConfig: loadDocumentFromResource: resName=", resourceName, ", resId=", resId);

        if (resId > 0)
        {
            InputStream is = null;
            ByteArrayOutputStream os = null;
            try
            {
                is = res.openRawResource(resId);
                os = new ByteArrayOutputStream();
                
                int i = 0;
                byte[] b = new byte[1024];
                while(i > -1)
                {
                    i = is.read(b);
                    if(i>0)
                    {    
                        os.write(b, 0, i);
                    }
                }
                
                String jsonString = new String(os.toByteArray());
                
                JSONObject jsonObject = new JSONObject(jsonString);
                parseSettings(jsonObject);
            }
            catch (JSONException e)
            {
                throw new IOException("NetworkConfig: loadDocumentFromResource: Failed to parse JSON");
            }
            finally
            {
                if (is != null)
                {
                    is.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
        }
        else
        {
            throw new IOException("NetworkConfig: loadDocumentFromResource: config resource not found");
        }
    }

    /**
     * Parsed values are merged into the existing table: keys present in the JSON overwrite earlier
     * values and other keys stay. When fetchUrl throws for a reply other than 200, no setting
     * changes.
     */
    public void fetchSettings(Context context) throws IOException
    {
    	// loadResource takes priority over directory. With neither set, no settings are
    	// loaded.
    	Log.logMessage("NetworkConfig: fetchSettingsFromServer: name=", name, ", loadResource=", loadResource, ", directory=", directory);

        if (loadResource)
        {
            loadFromResource(context);
        }
        else if (directory)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            String imsi = tm.getSubscriberId();
            // Neither value is URL-encoded, and a null id appears as the text "null". For example,
            // directoryUrl "S" gives "S?deviceId=<imei>&subId=<imsi>".
            String url = directoryUrl + "?deviceId=" + imei + "&subId=" + imsi;

            Log.logMessage(new Object[]{"NetworkConfig: fetchSettingsFromServer: url=", url});
            byte[] response = fetchUrl(url, context);

            if (response != null)
            {
                try
                {
                    // Decoded with the platform default charset.
                    String resp = new String(response);
                    Log.logMessage(new Object[]{"NetworkConfig: server settings : ----------------"});
                    Log.logMessage(new Object[]{resp});
                    Log.logMessage(new Object[]{"NetworkConfig: server settings : ----------------"});

                    JSONObject jsonObject = new JSONObject(resp);

                    parseSettings(jsonObject);
                }
                catch (JSONException e)
                {
                    throw new IOException("NetworkConfig: fetchSettingsFromServer: Failed to parse JSON");
                }
            }
        }
    }

	/**
	 * Handles every top-level key. Known short names are stored under client keys: for example,
	 * {"proxy":"P"} sets oblafen_proxy to P. rcs_e must hold a nested object, and any other key is
	 * stored under its own name. A JSONException from a renamed key or rcs_e ends the loop with
	 * earlier keys already stored. A failure in the last branch is only printed, and just that key
	 * is skipped.
	 */
	private void parseSettings(JSONObject jsonObj) throws JSONException
	{
		Iterator<String> iter = jsonObj.keys();
		while (iter.hasNext())
		{
		    String key = iter.next();
		    if ("proxy".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_proxy");
		    }
		    else if ("domain".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_domain");
		    }
		    else if ("avatars".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_avatar_repository_url");
		    }
		    else if ("rtmp".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_rtmp");
		    }
		    else if ("rtmpt".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_rtmpt");
		    }
		    else if ("snas".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_snas_base_url");
		    }
		    else if ("nab".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_nab_base_url");
		    }
		    else if ("beammeto".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_beam_base_url");
		    }
		    else if ("xdms".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_xdms");
		    }
		    else if ("voicemail".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_voicemail");
		    }
		    else if ("videocast".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_videocast");
		    }
		    else if ("videocast".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "oblafen_videocast");
		    }
		    else if ("corg_breakout".equals(key))
		    {
		    	applyServerSetting(jsonObj, key, "corg-breakout");
		    }
		    else if ("rcs_e".equals(key))
		    {
		    	JSONObject rcsObject = jsonObj.getJSONObject(key);
		    	applyRcsSettings(rcsObject);
		    }
		    else
		    {
		        try
		        {
			        String value = jsonObj.getString(key);
			        if (value != null)
			        {
			        	// Turns a backslash followed by a quote into a plain quote, so the text
			        	// a\"b becomes a"b.
			        	value = value.replace("\\\"", "\""); // handle escaped "
			        }
			        
			        setSetting(key, value);
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		    }
		}
	}

	/**
	 * Only clientKey receives the value; serverKey itself is not stored. The has check means an
	 * absent key changes nothing.
	 */
	private void applyServerSetting(JSONObject jsonObj, String serverKey, String clientKey) throws JSONException
	{
		if (jsonObj.has(serverKey))
		{
		    String value = jsonObj.getString(serverKey);
	        if (value != null)
	        {
	        	value = value.replace("\\\"", "\""); // handle escaped "
	        }

		    Log.logMessage("SettingsController: fetched from server: ", clientKey, "=", value);

		    setSetting(clientKey, value);
		}
	}

	/**
	 * A key that upper-cases to the same name as a top-level setting overwrites it, or is
	 * overwritten, depending on which is processed later.
	 */
	private void applyRcsSettings(JSONObject rcsObject) throws JSONException
	{
		Iterator<String> iter = rcsObject.keys();
		while (iter.hasNext())
		{
		    String key = iter.next();
		    // Upper-cased independent of the device locale: "sip_port" is stored as "SIP_PORT".
		    String uckey = key.toUpperCase(Locale.US);
		    String value = rcsObject.getString(key);
            if (value != null)
            {
            	value = value.replace("\\\"", "\""); // handle escaped "
            }
		    setSetting(uckey, value);
		}
	}

    /**
     * Builds a new client for each call and applies the proxy settings for the target URI before
     * executing. Only status 200 counts as success, and its body is read in full into a byte
     * array. Any other code, such as 404, raises an IOException naming the URL and the code.
     */
    private static byte[] fetchUrl(String url, Context context) throws IOException
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        NetworkAccessHelper.applyProxySettings(httpclient, httpGet.getURI(), context);
        HttpResponse response = httpclient.execute(httpGet);
        Log.logMessage(new Object[]{"NetworkConfig: response: ", response.getStatusLine().toString()});
        int statuscode = response.getStatusLine().getStatusCode();
        if (statuscode == 200)
        {
        	HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = 0;
            byte[] b = new byte[1024];
            while(i > -1)
            {
                i = is.read(b);
                if(i>0)
                {    
                    baos.write(b, 0, i);
                }
            }
            return baos.toByteArray();
        }
        else
        {
        	throw new IOException("Failed to get " + url + ", response code=" + statuscode);
        }
    }

    /**
     * Hashtable iteration order is not defined, so the lines may come out in any order.
     * applyLegacyKeys is not run here, so the copied keys appear only if getSettings was called
     * earlier.
     */
    public void dumpSettings()
    {
    	Log.logMessage("NetworkConfig: ------- ", name, " ----------");
        for (Map.Entry entry : (Set<Map.Entry>) settings.entrySet())
        {
        	Log.logMessage("NetworkConfig: ", entry.getKey(), "=", entry.getValue());
        }
        Log.logMessage(new Object[]{"NetworkConfig: -----------------"});
    }
}
