/*
 * Turns the list of network names held in the raw resource named config into NetworkConfig objects
 * that callers can pick from by name or by position. parseConfigXml runs a SAX parse with
 * ConfigXmlHandler to get a StackConfig, and its names list drives everything else. loadAllConfigs
 * passes each name through a long if/else lookup that calls one builder method per name. Builders
 * form chains: a derived builder calls a base builder, then replaces the name and adds params on
 * top, so an edit to a base reaches every config built from it. Nothing is cached, so each public
 * call parses or builds again from scratch.
 */
package oblafen.netconfig;

import android.content.Context;
import android.content.res.Resources;

import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds no state: every method is static and no field is declared. Results depend only on the raw
 * resource, the arguments and the one stored setting that a helper reads while building, so the
 * public methods can be called in any order and from anywhere a Context is at hand.
 */
public class NetworkConfigLoader {

	/**
	 * Parses config.xml again on every call and copies its names into an array in list order. That
	 * is the same order loadAllConfigs builds in, so position i in this array names the config at
	 * position i of that list.
	 */
	public static String[] getConfigNames(Context context) {
		StackConfig stackConfig = tryLoadConfig(context);
		// Passing an array already sized to names.size() lets toArray fill and return that same
		// array instead of allocating a second one.
		return (String[]) stackConfig.names.toArray(new String[stackConfig.names.size()]);
	}

	/**
	 * Wraps loadConfig for callers that cannot handle a checked exception. Any failure, whether
	 * the resource is missing or the XML does not parse, is printed and turned into a null return,
	 * so a null result here means loading failed.
	 */
	public static StackConfig tryLoadConfig(Context context) {
		StackConfig stackConfig = null;
		try {
			stackConfig = loadConfig(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return stackConfig;
	}

	/**
	 * Checked-exception entry point that goes straight to parseConfigXml, so callers see a single
	 * IOException type for both a missing resource and a failed parse.
	 */
	public static StackConfig loadConfig(Context context) throws IOException {
		return parseConfigXml(context);
	}

	/**
	 * Builds every configuration for the names and then picks one by position, so each call costs
	 * a full rebuild of all of them. Each name always yields a config, which keeps idx in step
	 * with the position of the name in stackConfig.names; an idx outside 0 to size minus 1 makes
	 * List.get throw IndexOutOfBoundsException.
	 */
	public static NetworkConfig getConfigAt(StackConfig stackConfig, int idx) {
		List configs = loadAllConfigs(stackConfig);
		return (NetworkConfig) configs.get(idx);
	}

	/**
	 * Walks names in order, turns each into a NetworkConfig through createConfigByName and logs
	 * the outcome. Every builder creates a new object, so changes made to a returned config do not
	 * carry over to the next load. A name listed twice gives two separate configs built the same
	 * way; an empty names list gives an empty result.
	 */
	public static List loadAllConfigs(StackConfig stackConfig) {
		// Sized to the name count, since at most one config is added per name.
		List result = new ArrayList(stackConfig.names.size());
		for (String networkConfigName : (List<String>) stackConfig.names) {
			NetworkConfig networkConfig = createConfigByName(networkConfigName);
			// The log line is written before the null check, so a name that produced nothing would
			// still appear in the log, with loaded=false.
			Log.logMessage("NetworkConfigLoader: networkConfigName=", networkConfigName,
					", loaded=", Boolean.valueOf(networkConfig != null));
			if (networkConfig != null) {
				result.add(networkConfig);
			}
		}
		return result;
	}

	/**
	 * All three cert helpers write the same TLS.Cert.Server key and differ only in the label they
	 * store. They are called after a builder returns, so the label lands on top of whatever params
	 * that builder already added.
	 */
	private static void addWalthamCert(NetworkConfig d) {
		d.addParam("TLS.Cert.Server", "walthamcert");
	}

	/**
	 * Same key as addWalthamCert with another label; only the branches in the Westlake groups of
	 * the lookup use it.
	 */
	private static void addWestlakeCert(NetworkConfig d) {
        d.addParam("TLS.Cert.Server", "westlakecert");
    }

	/**
	 * Third label for the same key. Every branch that calls it also adds
	 * SSLSocket.VerifyCertificate.Force with value 1 right after.
	 */
	private static void addSymantecCert(NetworkConfig d) {
        d.addParam("TLS.Cert.Server", "symantec");
    }

	/**
	 * Looks the resource up by name at run time instead of through a generated constant, so it
	 * finds a raw resource called config in whichever package the given context reports.
	 */
	private static StackConfig parseConfigXml(Context context) throws IOException {
		StackConfig result = null;
		Resources resources = context.getResources();
		int res_id = resources.getIdentifier("config", "raw", context.getPackageName());
		// Resources.getIdentifier returns 0 when no such resource exists; that case becomes an
		// IOException before any stream is opened.
		if (res_id == 0) {
			IOException ex = new IOException("Failed to locate config.xml");
			throw ex;
		}
		// Every failure inside this block, from opening the stream to a SAX error or a handler
		// exception, is caught, printed and rethrown as one generic IOException. The original
		// exception is not attached as its cause, so its details survive only in the printed
		// trace.
		try {
			InputStream in = resources.openRawResource(res_id);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// ConfigXmlHandler matches local names, which the parser reports only when namespace aware.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ConfigXmlHandler cxh = new ConfigXmlHandler();
			xr.setContentHandler(cxh);
			xr.parse(new InputSource(in));
			// The handler fills its result while xr.parse walks the document, so getConfig is read
			// only after parse has consumed the whole input.
			result = cxh.getConfig();
		} catch (Exception ex) {
			ex.printStackTrace();
			IOException ioex = new IOException("Failed to parse service config file");
			throw ioex;
		}
		return result;
	}

	// Builds the network configuration registered under the given name;
	// unknown names get a basic configuration carrying only the name.
	private static NetworkConfig createConfigByName(String name) {
		// Every branch below, including the final else, assigns a builder's output. String.equals
		// on a literal is false for a null argument, so a null name falls through all the tests to
		// a basic config whose name is null.
		NetworkConfig result = null;
		// Tests run top to bottom and the first equal string wins. A string already tested earlier
		// in the chain cannot be given a different builder by a later branch, so new entries must
		// use strings not matched above.
		if ("Verizon Internal".equals(name)) {
			result = createVerizonInternalConfig();
		} else if ("Verizon External".equals(name)) {
			result = createVerizonExternalConfig();
		} else if ("Verizon LTE-Wal".equals(name)) {
			result = createVerizonLteWalConfig();
		} else if ("Verizon LTE-Wal-v6".equals(name)) {
			result = createVerizonLteWalV6Config();
		} else if ("VZW LTE-Wal-v6".equals(name)) {
			result = createVzwLteWalV6Config();
		} else if ("Verizon VoLTE Public IPv4".equals(name)) {
			result = createDirectoryConfig("Verizon VoLTE Public IPv4", "volte_v4");
		} else if ("Verizon VoLTE Public IPv6".equals(name)) {
			result = createDirectoryConfig("Verizon VoLTE Public IPv6", "volte_pub");


		} else if ("Verizon LVC Waltham IPv4 Digest".equals(name)) {
			// This branch passes a fixed display name that differs from the key it matched. A
			// config loaded for this entry therefore reports that other name, and several other
			// branches below do the same, so a loaded config's name is not always the string read
			// from config.xml.
			result = createDirectoryConfig("Verizon LVC ALU IPv4", "vzw_lvc_alu_v4");
			// The cert label is added only after createDirectoryConfig has set the URL and its
			// three audio gain params.
			addWalthamCert(result);
		} else if ("Verizon LVC Waltham DNS Digest Presence".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_alu_v4_pres");
			addWalthamCert(result);
		} else if ("Verizon LVC Waltham IPv6".equals(name)) {
			result = createDirectoryConfig("Verizon LVC ALU IPv6", "vzw_lvc_alu_v6");
			addWalthamCert(result);


		// LVC-SPC
		} else if ("Verizon LVC Waltham SPC".equals(name)) {
			result = createDirectoryConfig(name, "vzw_spc_v4b_test");
			addWalthamCert(result);
		} else if ("Verizon LVC Waltham SPC V4B".equals(name)) {
			result = createDirectoryConfig(name, "vzw_spc_v4b");
			addWalthamCert(result);


		// LVC Westlake SPC ME
		} else if ("Verizon ME Westlake IPv4 SSO".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_west_spc_ipv4_v4b_test");
			addWalthamCert(result);
		} else if ("Verizon ME Westlake IPv4 Email".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_west_spc_ipv4_v4b");
			addWalthamCert(result);


		// LVC South SPC FOA
		} else if ("Verizon FOA IPv4 SSO".equals(name)) {
			// The three entries in this group get only the directory URL and gain params. The DNS
			// entries below it also get the third cert label and forced certificate verification.
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_ipv4_v4b");
		} else if ("Verizon FOA IPv4 Manual".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_ipv4_v4b_test");
		} else if ("Verizon FOA IPv4 Email".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_ipv4_v4b_email");

		} else if ("Verizon FOA DNS SSO".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_dns_v4b");
			addSymantecCert(result);
			// This forced verification param follows the cert label in each DNS entry here and in
			// the entry after them, so the four branches stay alike.
			result.addParam("SSLSocket.VerifyCertificate.Force", "1");
		} else if ("Verizon FOA DNS Manual".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_dns_v4b_test");
			addSymantecCert(result);
			result.addParam("SSLSocket.VerifyCertificate.Force", "1");
		} else if ("Verizon FOA DNS Email".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_dns_v4b_email");
			addSymantecCert(result);
			result.addParam("SSLSocket.VerifyCertificate.Force", "1");
		} else if ("Verizon V4B Prod".equals(name)) {
			// Unlike its neighbours this entry builds no directory URL: the alternate endpoint
			// builder turns directory off, turns customEndpoint on and stores the given key as the
			// endpoint.
			result = createAlternateEndpointConfig(name, "vzw_lvc_south_spc_ipv4_v4b_email");
			addSymantecCert(result);
			result.addParam("SSLSocket.VerifyCertificate.Force", "1");


		// LVC-SPC Presence
		} else if ("Verizon LVC Waltham SPC Presence".equals(name)) {
			result = createDirectoryConfig("Verizon LVC ALU SPC Presence", "vzw_spc_pres");
			addWalthamCert(result);


		// LVC-DNS
		} else if ("Verizon LVC Waltham DNS Digest".equals(name)) {
			result = createDirectoryConfig("Verizon LVC ALU DNS", "vzw_lvc_alu_dns");
			addWalthamCert(result);


		// LVC-Westlake-SPC
		} else if ("Verizon ME Westlake SPC IPv6".equals(name)) {
			result = createDirectoryConfig("Verizon ME Westlake SPC IPv6", "vzw_lvc_west_spc_ipv6");
			addWestlakeCert(result);
		} else if ("Verizon ME Westlake SPC IPv4".equals(name)) {
			result = createDirectoryConfig("Verizon ME Westlake SPC IPv4", "vzw_lvc_west_spc_ipv4");
			addWestlakeCert(result);
		} else if ("Verizon ME Westlake SPC DNS".equals(name)) {
			result = createDirectoryConfig("Verizon ME Westlake SPC DNS", "vzw_lvc_west_spc_dns");
			addWestlakeCert(result);


		// LVC-Westlake-DNS
		} else if ("Verizon LVC Westlake DNS".equals(name)) {
			result = createDirectoryConfig("Verizon LVC Westlake DNS", "vzw_lvc_west_dns");
			addWestlakeCert(result);
		} else if ("Verizon VICE FOA".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_dns");


		} else if ("Verizon VICE FOA IPv4".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_ipv4");
		} else if ("Verizon VICE FOA IPv6".equals(name)) {
			result = createDirectoryConfig(name, "vzw_lvc_south_spc_ipv6");
		} else if ("ALU 01 Vzw IOT".equals(name)) {
			result = createDirectoryConfig(name, "alu_webgw1");
		} else if ("ALU 02 Solution".equals(name)) {
			result = createDirectoryConfig(name, "alu_webgw2");
		} else if ("ALU 03 Capacity".equals(name)) {
			result = createDirectoryConfig(name, "alu_webgw3");
		} else if ("Verizon Enterprise".equals(name)
				|| "Verizon Enterprise (NSN 2014)".equals(name)) {
			// Two names map to this branch and both get the same display name, so either entry
			// loads as a config with that one name.
			result = createDirectoryConfig("Verizon Enterprise", "vesims-nsn-2014");
		} else if ("Verizon Enterprise (SBC)".equals(name)) {
			result = createDirectoryConfig("Verizon Enterprise (SBC)", "vesims-nsn-2014-v4");
		} else if ("Verizon NNI-ATT".equals(name)) {
			result = createDirectoryConfig("Verizon NNI-ATT", "vzw_nni");
		} else if ("Verizon Enterprise".equals(name) ||
				"Verizon Enterprise (Acme)".equals(name)) {
			result = createDirectoryConfig("Verizon Enterprise (Acme)", "vesims-enterprise");
		} else if ("Verizon Enterprise (NSN)".equals(name)) {
			result = createDirectoryConfig("Verizon Enterprise (NSN)", "vesims-nsn");
		} else if ("VES - NSN ipv6 offline".equals(name)) {
			// The two offline entries use the long stand-alone builders below; the IPv6 one starts
			// from the IPv4 one.
			result = createNsnIpv6OfflineConfig();
		} else if ("VES - NSN ipv4 offline".equals(name)) {
			result = createNsnIpv4OfflineConfig();
		} else if ("Verizon Enterprise (NSN PCSCF)".equals(name)) {
			result = createDirectoryConfig("Verizon Enterprise (NSN PCSCF)", "vesims-nsn-pcscf");
		} else if ("Summit PBX".equals(name)) {
			result = createSummitPbxConfig();
		} else if ("Summit Presence".equals(name)) {
			result = createDirectoryConfig(name, "summit2");
		} else if ("Summit P2P".equals(name)) {
			result = createSummitP2pConfig();
		} else if ("Summit RCS-E".equals(name)) {
			result = createSummitRcsEConfig();
		} else if ("Summit ACS".equals(name)) {
			result = createSummitAcsConfig();
		} else if ("Telus - ST ACS".equals(name)) {
			result = createTelusStAcsConfig();
		} else if ("Telus Lab - WB_Access".equals(name)) {
			result = createDirectoryConfig(name, "telus-lab-manual");
		} else if ("Telus Lab - TBB_Access".equals(name)) {
			result = createDirectoryConfig(name, "telus-lab-manual-tbb");
		} else if ("Telus Lab - LTE_Access".equals(name)) {
			result = createDirectoryConfig(name, "telus-lab-manual-lte");
		} else if ("Telus Lab - DNS".equals(name)) {
			result = createDirectoryConfig(name, "telus-lab-dns");
		} else if ("Telus Production - DNS".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-dns");
		} else if ("Telus Production".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-manual");
		} else if ("Telus Production - LTE1".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-lte1");
		} else if ("Telus Production - LTE2".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-lte2");
		} else if ("Telus Production - LTE3".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-lte3");
		} else if ("Telus Production - LTE4".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-lte4");
		} else if ("Telus Production - TBB1".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-tbb1");
		} else if ("Telus Production - TBB2".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-tbb2");
		} else if ("Telus Production - TBB3".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-tbb3");
		} else if ("Telus Production - TBB4".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-tbb4");
		} else if ("Telus Production - WB1".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-wb1");
		} else if ("Telus Production - WB2".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-wb2");
		} else if ("Telus Production - WB3".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-wb3");
		} else if ("Telus Production - WB4".equals(name)) {
			result = createDirectoryConfig(name, "telus-prod-wb4");
		} else if ("Telus Lab - WSI".equals(name)) {
			result = createTelusLabWsiConfig();
		} else if ("Summit RCS-E P2P".equals(name)) {
			result = createSummitRcsEP2pConfig();
		} else if ("Summit VoLTE".equals(name)) {
			result = createSummitVolteConfig();
		} else if ("Summit No SBC".equals(name)) {
			result = createDirectoryConfig("Summit No SBC", "summit-direct");
		} else if ("Summit Video Experimental".equals(name)) {
			result = createDirectoryConfig("Summit Video Experimental", "summit-video-exp");
		} else if ("Stub".equals(name)) {
			result = createStubConfig();
		} else if ("Ericsson Demo".equals(name)) {
			result = createEricssonDemoConfig();
		} else if ("Vodafone Joyn ACS".equals(name)) {
			result = createVodafoneJoynAcsConfig();
		} else if ("Vodafone TotalComms ACS".equals(name)) {
			result = createVodafoneTotalCommsAcsConfig();
		} else if ("Vodafone Partners ACS".equals(name)) {
			result = createVodafonePartnersAcsConfig();
		} else if ("Vodafone Partners ACS Plus Extra".equals(name)) {
			result = createVodafonePartnersAcsPlusExtraConfig();


		} else if ("Chile Trial ACS".equals(name)) {
			result = createChileTrialAcsConfig();
			// The five converged inbox params go on after the trial base is fully built. The next
			// entry uses the same base but adds only the first of those five params.
			addConvergedInboxOverrides(result);


		} else if ("Chile Trial ACS - AT ST".equals(name)) {
			result = createChileTrialAcsConfig();
			result.addParam("RCS_SMS_CONVERGED_INBOX", "0");


		} else if ("Vodafone Accreditation ACS".equals(name)) {
			result = createVodafoneAccreditationAcsConfig();
		} else if ("Vodafone on Metro".equals(name)) {
			result = createVodafoneOnMetroConfig();
		} else if ("Vodafone Demo".equals(name)) {
			result = createDirectoryConfig("Vodafone Demo", "vfe");
		} else if ("Vodafone Demo No SmartCall".equals(name)) {
			result = createDirectoryConfig("Vodafone Demo No SmartCall", "vf-es-demo-nosmart");
		} else if ("Vodafone Demo TC-DE".equals(name)) {
			result = createDirectoryConfig("Vodafone Demo TC-DE", "vodafone-de");
		} else if ("Vodafone Production".equals(name)) {
			result = createDirectoryConfig("Vodafone Production", "vodafone-prod");
		} else if ("Vodafone Production Plus Extra".equals(name)) {
			// Uses the same display name and directory key as the plain production entry above,
			// then adds the FT HTTP block, so two loaded configs share one name and differ only in
			// those params.
			result = createDirectoryConfig("Vodafone Production", "vodafone-prod");
			addFtHttpSettings(result);
		} else if ("Vodafone Production - ST FT HTTP".equals(name)) {
			result = createDirectoryConfig("Vodafone Production - ST FT HTTP",
					"vodafone-prod-ft-http");
		} else if ("Vodafone Production DE".equals(name)) {
			result = createDirectoryConfig("Vodafone Production DE", "vodafone-de-prod");
		} else if ("Vodafone MVTC DE-Core".equals(name)) {
			result = createDirectoryConfig("Vodafone MVTC DE-Core", "vodafone-de-mvtc");
		} else if ("Vodafone Cloud".equals(name)) {
			result = createDirectoryConfig("Vodafone Cloud", "vf-cloud");
		} else if ("Vodafone NZ Prod".equals(name)) {
			result = createDirectoryConfig("Vodafone NZ Prod", "vf-nz-prod");
		} else if ("Vodafone NZ SMX".equals(name)) {
			result = createDirectoryConfig("Vodafone NZ SMX", "vf-nz-smx");
		} else if ("Vodafone NZ Other".equals(name)) {
			result = createDirectoryConfig("Vodafone NZ Other", "vf-nz-other");
		} else if ("AMX - ALU Lab".equals(name)) {
			result = createDirectoryConfig(name, "amx-alu-lab");
		} else if ("AMX - Huawei Lab".equals(name)) {
			result = createDirectoryConfig(name, "amx-huawei-lab");
		} else if ("Huawei China Lab".equals(name)) {
			result = createDirectoryConfig(name, "huawei-china-lab");
			result.addParam("sdump", "1");
		} else if ("AMX - Huawei Lab Argentina".equals(name)) {
			result = createDirectoryConfig(name, "amx-huawei-lab-argentina");
		} else if ("Movistar Prepro WiFi".equals(name)) {
			result = createDirectoryConfig("Movistar Prepro WiFi", "mvs_wifi");
		} else if ("Movistar Prepro Mobile".equals(name)) {
			result = createDirectoryConfig("Movistar Prepro Mobile", "mvs_mobile");
		} else if ("Movistar Lab".equals(name)) {
			// The only branch that uses the directory builder that also runs the stored-user FT
			// HTTP helper, so what this entry contains depends on whether an IMS user name is
			// stored at the moment configs are built.
			result = createDirectoryConfigWithFeatures("Movistar Lab", "mvs_lab");
		} else if ("Movistar HDVC Lab".equals(name)) {
			result = createDirectoryConfig("Movistar HDVC Lab", "mvs_hdvc");
		} else if ("Movistar HDVC Lab Residential".equals(name)) {
			result = createDirectoryConfig("Movistar HDVC Lab Residential", "mvs_hdvc_res");
		} else if ("Movistar HDVC Lab Business".equals(name)) {
			result = createDirectoryConfig("Movistar HDVC Lab Business", "mvs_hdvc_bis");
		} else if ("Movistar ACS".equals(name)) {
			result = createMovistarAcsConfig();
		} else if ("Meta3 - HotFixes on TF".equals(name)) {
			result = createMeta3HotFixesTfConfig();
		} else if ("Meta3 - HotFixes on Orange".equals(name)) {
			result = createMeta3HotFixesOrangeConfig();
		} else if ("Meta3 - HotFixes on Vodafone".equals(name)) {
			result = createMeta3HotFixesVodafoneConfig();
		} else if ("Meta3 - Blackbird on Vodafone".equals(name)) {
			result = createMeta3BlackbirdVodafoneConfig();
		} else if ("Meta3 - Blackbird on TF".equals(name)) {
			result = createMeta3BlackbirdTfConfig();
		} else if ("Meta3 - Blackbird on Orange".equals(name)) {
			result = createMeta3BlackbirdOrangeConfig();
		} else if ("Movistar ACS - FT HTTP".equals(name)) {
			result = createMovistarAcsFtHttpConfig();
		} else if ("Movistar Germany ACS".equals(name)) {
			result = createMovistarGermanyAcsConfig();
		} else if ("Movistar Multi ACS".equals(name)) {
			result = createMovistarMultiAcsConfig();
		} else if ("Movistar Multi ACS Blackbird".equals(name)) {
			result = createMovistarMultiAcsBlackbirdConfig();
		} else if ("Movistar Prod Madrid".equals(name)) {
			result = createDirectoryConfig("Movistar Prod Madrid", "mvs_madrid");
		} else if ("Movistar Prod Barcelona".equals(name)) {
			result = createDirectoryConfig("Movistar Prod Barcelona", "mvs_barcelona");
		} else if ("Movistar O2 Prod".equals(name)) {
			result = createDirectoryConfig("Movistar O2 Prod", "mvs_o2_prod");
		} else if ("Vodafone PT Lab".equals(name)) {
			result = createDirectoryConfig("Vodafone PT Lab", "vf-pt-lab");
		} else if ("Vodafone PT Live".equals(name)) {
			result = createDirectoryConfig("Vodafone PT Live", "vf-pt-live");
		} else if ("Movistar Alex Example".equals(name)) {
			result = createDirectoryConfig("Movistar Alex Example", "mvs_example");
		} else if ("Movistar WiFi Prod".equals(name)) {
			result = createDirectoryConfig("Movistar WiFi Prod", "mvs_wifi_prod");
		} else if ("Movistar WiFi Prod - FT HTTP".equals(name)) {
			result = createDirectoryConfig("Movistar WiFi Prod - FT HTTP",
					"mvs_wifi_prod_ft_http");
		} else if ("Movistar core12a imt.telefonica.net".equals(name)) {
			result = createMovistarCore12aImtConfig();
		} else if ("Movistar core12a movistar.es".equals(name)) {
			result = createMovistarCore12aMovistarEsConfig();
		} else if ("Vodafone Test".equals(name)) {
			result = createVodafoneTestConfig();
		}
		else if ("NSN Bell RCS2".equals(name)) {
			result = createDirectoryConfig("NSN Bell RCS2", "nsn-bell");
		}
		else if ("NSN Bell RCS2 Public".equals(name)) {
			result = createDirectoryConfig("NSN Bell RCS2 Public", "nsn-bell-pub");
		}
		else if ("NSN Bell RCSe".equals(name)) {
			result = createDirectoryConfig("NSN Bell RCSe", "nsn-bell-rcse");
		}
		else if ("NSN Bell RCSe Public".equals(name)) {
			result = createDirectoryConfig("NSN Bell RCSe", "nsn-bell-rcse-pub");
		}
		else if ("NSN Bell VoLTE".equals(name)) {
			result = createDirectoryConfig("NSN Bell VoLTE", "nsn-bell-volte");
		}
		else if ("Colibria".equals(name)) {
			result = createDirectoryConfig("Colibria", "colibria");
		}
		// RIM networks
		else if ("RIM open-ims.test 10".equals(name)) {
			result = createDirectoryConfig(name, "rim-10");
		}
		else if ("RIM open-ims.test 208".equals(name)) {
			result = createDirectoryConfig(name, "rim-208");
		}
		else if ("RIM srplab.net".equals(name)) {
			result = createDirectoryConfig(name, "rim-srplab");
		}
		else if ("RIM ims1.bboslab".equals(name)) {
			result = createDirectoryConfig(name, "rim-bboslab");
		}
		else if ("RIM imsdev1.test".equals(name)) {
			result = createDirectoryConfig(name, "rim-imsdev1-test");
		}
		else if ("RIM imsdev1.rim.net".equals(name)) {
			result = createDirectoryConfig(name, "rim-imsdev1-rim");
		} else if ("Provision Demo".equals(name)) {
			result = createProvisionDemoConfig();
		// Verizon Open IMS
		} else if ("Verizon OpenIMS Public".equals(name)) {
			result = createDirectoryConfig(name, "vesims-pub");
		} else if ("Verizon OpenIMS Private".equals(name)) {
			result = createDirectoryConfig(name, "vesims-priv");
		} else if ("Verizon VES VoLTE".equals(name)) {
			result = createDirectoryConfig(name, "vesims-volte");

		} else if ("MetroPCS ACS Lab".equals(name)) {
			result = createMetroPcsAcsLabConfig();
		} else if ("MetroPCS ACS Prod".equals(name)) {
			result = createMetroPcsAcsProdConfig();
		} else if ("Metro Lab".equals(name)) {
			result = createDirectoryConfig(name, "metro-lab");
		} else if ("Metro WiFi".equals(name)) {
			result = createDirectoryConfig(name, "metro-lab-wifi");
		} else if ("Metro Lab Presence".equals(name)) {
			result = createDirectoryConfig(name, "metro-lab-presence");
		} else if ("Metro Prod".equals(name)) {
			result = createDirectoryConfig(name, "metro-prod");
		} else if ("NSN - US Cellular".equals(name)) {
			result = createDirectoryConfig(name, "nsn-uscellular");
		} else if ("NSN - US Cellular 4".equals(name)) {
			result = createDirectoryConfig(name, "nsn-uscellular4");
		} else if ("NSN - US Cellular - IPv6".equals(name)) {
			result = createDirectoryConfig(name, "nsn-uscellular-ipv6");
		} else if ("Interop ACS".equals(name)) {
			result = createInteropAcsConfig();
		} else if ("AMX - ALU Lab".equals(name)) {
			result = createDirectoryConfig(name, "amx-alu-lab");
		} else if ("AMX - ALU Lab Argentina".equals(name)) {
			result = createDirectoryConfig(name, "amx-alu-lab-argentina");
		} else if ("AMX Puerto Rico Trial".equals(name)) {
			result = createDirectoryConfig(name, "amx-puerto-rico");
		} else if ("NewPace Demo".equals(name)) {
			result = createDirectoryConfig(name, "newpace-demo");
		} else if ("NewPace Dev".equals(name)) {
			result = createDirectoryConfig(name, "newpace-dev");
		} else if ("Quanta VC".equals(name)) {
			result = createDirectoryConfig(name, "quanta-vc");
		} else if ("Turkcell".equals(name)) {
			result = createDirectoryConfig(name, "turkcell");
		} else if ("Turkcell ACS".equals(name)) {
			result = createTurkcellConfig();
		} else if ("Turkcell FT HTTP".equals(name)) {
			result = createDirectoryConfig(name, "turkcell-ft-http");
		} else if ("Elisa FI".equals(name)) {
			result = createDirectoryConfig(name, "elisa");
		} else if ("Elisa FI - ST FT HTTP".equals(name)) {
			// Same directory key as the plain entry just above, plus the shared FT HTTP block and
			// one extra override added last.
			result = createDirectoryConfig(name, "elisa");
			addFtHttpSettings(result);
			result.addParam("OverrideOma[APPLICATION/IM/imCapAlwaysON]", "1");
		} else if ("Orange Poland".equals(name)) {
			result = createDirectoryConfig(name, "orange-poland");
		} else if ("Orange Prepro".equals(name)) {
			result = createDirectoryConfig(name, "orange-prepro");
		} else if ("Orange France ACS".equals(name)) {
			result = createOrangeFranceConfig();
		} else if ("Motorola Wal".equals(name)) {
			result = createMotorolaWalConfig();
		} else if ("AT&T".equals(name)) {
			result = createAttConfig();
		} else if ("AT&T ALU".equals(name)) {
			result = createAttAluConfig();
		} else if ("AT&T Oauth".equals(name)) {
			result = createAttOauthConfig();
		} else if ("AT&T Oauth Lab F6".equals(name)) {
			result = createAttOauthLabF6Config();
			// The two F6 builders already set this same name. For the G1 and prod entries below
			// the reassignment matters, since their builders set a shorter shared name.
			result.name = name;
			// The provisioning type label is the only param these lab entries add; the G1 entry
			// reuses the plain OAuth builder and differs from it only by name and this label.
			result.addParam("ATT.Provisioning.Type", "LabF6");
		} else if ("AT&T Oauth Lab F6 UCE".equals(name)) {
			result = createAttOauthLabF6UceConfig();
			result.name = name;
			result.addParam("ATT.Provisioning.Type", "LabF6");
		} else if ("AT&T Oauth Lab G1".equals(name)) {
			result = createAttOauthConfig();
			result.name = name;
			result.addParam("ATT.Provisioning.Type", "LabG1");
		} else if ("AT&T Oauth Prod".equals(name)) {
			// The prod builder names its result the same as the plain OAuth builder, so without
			// this reassignment the two entries would load with one name.
			result = createAttOauthProdConfig();
			result.name = name;
		} else if ("Summit".equals(name)) {
			result = createSummitConfig();
		} else if ("rcs.st".equals(name)) {
			result = createDirectoryConfig(name, "st");
		} else if ("rcs.st Presence".equals(name)) {
			result = createDirectoryConfig(name, "st-pres");
		} else if ("rcs.st TAS".equals(name)) {
			result = createDirectoryConfig(name, "st-tas");
		} else if ("Summit FT HTTP".equals(name)) {
			result = createSummitFtHttpConfig();
		} else if ("Summit Test".equals(name)) {
			// This entry takes its display name from another entry, so two loaded configs can
			// carry the same name.
			result = createDirectoryConfig("Summit Presence", "summit-test");
		} else if ("Summit RCS-4".equals(name)) {
			result = createDirectoryConfig("Summit RCS-4", "summit2-rcs4");
		} else if ("rcs.st TAS".equals(name)) {
			result = createDirectoryConfig("rcs.st TAS", "st-tas");
		} else {
			// A name no branch knows still yields a config, so a mistyped entry in config.xml
			// never drops out of the result list; it just arrives without any params.
			result = createBasicConfig(name);
		}
		return result;
	}

	/**
	 * The only builder that sets valid. Every other builder leaves that field at whatever
	 * NetworkConfig starts with, and this one adds no params and touches no directory field.
	 */
	private static NetworkConfig createBasicConfig(String name) {
		NetworkConfig config = new NetworkConfig();
		config.name = name;
		config.valid = true;
		return config;
	}


	/**
	 * Stand-alone builder that calls no base, so nothing from the other chains applies. Proxy,
	 * domain and transport entries are given as params rather than through the proxy and domain
	 * fields, and no directory URL is set. Several key groups here, such as the h264 rate factors
	 * and the start bandwidth levels, are repeated with the same values in other builders below
	 * instead of coming from a shared helper, so each copy has to be edited on its own.
	 */
	private static NetworkConfig createNsnIpv4OfflineConfig() {
		NetworkConfig config = new NetworkConfig();

		config.name = "VES - NSN ipv4 offline";
		config.addParam("RCS.Chat.180Sent", "1");
		config.addParam("MediaDialog.StartBwLevel.1.3", "2");
		config.addParam("MSRP.Chat.Report", "1");
		config.addParam("Sal.WaveOut.HTCOneX.handsetVolume", "4");
		config.addParam("Register.Expires", "900");
		config.addParam("oblafen_rtmpt", "null");
		config.addParam("codec.h264.rf.worst.1.3", "35.0");
		config.addParam("oblafen_options_enabled", "true");
		config.addParam("IM_CAP_ALWAYS_ON", "0");
		config.addParam("VideoMediaSession.MaxFPS.CIF", "25");
		config.addParam("VideoFilter", "6");
		config.addParam("corg-breakout", "null");
		config.addParam("codec.h264.rf.best", "27.0");
		config.addParam("Avatar.ThumbFolder", "/data/data/com.meldevo.beam/app_thumbs/");
		config.addParam("rtmp_proxy", "null");
		config.addParam("VideoMediaSession.MaxFPS.QVGA", "25");
		config.addParam("oblafen_rtmp", "null");
		config.addParam("oblafen_snas_base_url", "");
		config.addParam("oblafen_xdms", "");
		config.addParam("oblafen_dial_pattern", "sip:<formatted-digits>@<domain>");
		config.addParam("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", "15");
		config.addParam("Timer.ReRegister", "40");
		config.addParam("http_proxy", "null");
		config.addParam("RCS.FT_WARN_SIZE", "1024");
		config.addParam("MediaDialog.ClearSSRCWhenUnholding", "1");
		config.addParam("XDMS.Host", "");
		config.addParam("oblafen_videocall_codec", "H264");
		config.addParam("RTMP.H264", "1");
		config.addParam("CallManager.RemoveVideoWhenHolding", "0");
		config.addParam("Debug.ForceKbpsOut", "0");
		config.addParam("agc.upper", "350");
		config.addParam("VoiceEngine", "summit");
		config.addParam("Codec.AMR", "1");
		config.addParam("Codec.AMRWB", "1");
		config.addParam("MediaDialog.StartBwLevel", "1.5");
		config.addParam("RCS.MAX_SIZE_IMAGE_SHARE", "10485760");
		config.addParam("RCS.MAX_SIZE_1_TO_1", "100");
		config.addParam("IM_USE_REPORTS", "1");
		config.addParam("FT_MAX_SIZE", "10000");
		config.addParam("JitterBuffer.Enable", "1");
		config.addParam("OBLAFEN_PRESENCE_ENABLED", "false");
		config.addParam("MediaDialog.DeviceOrientationExt", "1");
		config.addParam("RCS.VS.RcMode", "crf");
		config.addParam("RCS.MAX_SIZE_1_TO_M", "50");
		config.addParam("VideoIn.FHD", "0");
		config.addParam("CAPABILITY_INFO_EXPIRY", "900");
		config.addParam("VideoMediaSession.MaxFPS.VGA", "25");
		config.addParam("MediaDialog.RTPDemux", "0");
		config.addParam("MediaDialog.DTMF", "inband");
		config.addParam("Android.MaxFrameRate", "25");
		// The same host and port appear again in the two Proxy.Transport entries further down. The
		// IPv6 variant gives only those two transport entries again, not this one.
		config.addParam("oblafen_proxy", "sip:pcscf.volte.enterprise.example:5060");
		config.addParam("SharedCallAppearance", "1");
		config.addParam("NAB.URL", "");
		config.addParam("Client.ReregisterOn403", "1");
		config.addParam("Codec.H264", "1");
		config.addParam("codec.h264.rc", "crf");
		config.addParam("VideoMediaSession.MaxFPS", "25");
		config.addParam("Avatar.PublishURL", "");
		config.addParam("VideoIn.HD", "0");
		config.addParam("RCS_SEND_FT_THUMBNAIL", "true");
		config.addParam("VOLTE_PUBLICATION_SETTING", "HDVLVC");
		config.addParam("portal_mode", "on");
		config.addParam("ServiceScheme", "Vodafone");
		config.addParam("Client.Presence", "1");
		config.addParam("Sal.WaveOut.HTCRaider.speakerVolume", "6");
		config.addParam("JitterBuffer.MaxLength", "1000");
		config.addParam("Debug.ForceKbpsIn", "0");
		config.addParam("codec.h264.rf.best.1.3", "26.0");
		config.addParam("RCS.IM_WARN_SF", "1");
		config.addParam("PUBLISH_EXPIRY", "3600");
		config.addParam("snas.url", "");
		config.addParam("RCS.OmaUA", "0");
		config.addParam("TotalComms.enableVoIP", "1");
		config.addParam("oblafen_beam_base_url", "null");
		config.addParam("Stack.ForcePort", "5060");
		config.addParam("RCS.IMDN", "1");
		config.addParam("Client.PANI", "1");
		config.addParam("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", "15");
		config.addParam("SIP.Dialog.CheckLiveness", "0");
		config.addParam("DISCOVERY_MECHANISM", "options");
		config.addParam("MediaDialog.StartBwLevel.2", "2");
		config.addParam("VideoIn.QVGA", "1");
		config.addParam("Proxy.Transport.TCP", "sip:pcscf.volte.enterprise.example:5060;transport=tcp");
		config.addParam("IM_CONF_FACTORY_URI", "");
		config.addParam("RTP.ControlRate", "0");
		config.addParam("RCS.IM_SESSION_START", "0");
		config.addParam("MediaDialog.UpgradeStep", "0.25");
		config.addParam("RcsGroupChatNew", "1");
		config.addParam("codec.h264.rf.worst", "38.0");
		config.addParam("oblafen_domain", "volte.enterprise.example");
		config.addParam("oblafen_avatar_repository_url", "");
		config.addParam("codec.h264.rf.best.2", "26.0");
		config.addParam("MediaDialog.100rel", "0");
		config.addParam("Sal.WaveOut.HTCOneX.speakerVolume", "0.5");
		config.addParam("Proxy.Transport.UDP", "sip:pcscf.volte.enterprise.example:5060");
		config.addParam("MediaDialog.RTPDemux.Thread", "0");
		config.addParam("oblafen_nab_base_url", "");
		config.addParam("wave.AEC", "0");
		config.addParam("oblafen_voicemail", "null");
		config.addParam("MMtel.AllowThreeCalls", "1");
		config.addParam("POLLING_PERIOD", "0");
		config.addParam("oblafen_record_pcap_trace", "true");
		config.addParam("RCS.MAX_SIZE_FILE_TR", "10485760");
		config.addParam("Wavein.agc", "0");
		config.addParam("VideoIn.CIF", "0");
		config.addParam("Videocast.H264.Bitrate", "400");
		config.addParam("MMTel.UserPhoneSuffix", "1");
		config.addParam("codec.h264.rf.worst.2", "35.0");
		config.addParam("agc.lower", "180");
		config.addParam("TotalComms.enableVCoIP", "1");
		config.addParam("Client.RegInfo", "0");
		config.addParam("IsoCountry", "US");
		config.addParam("oblafen_root_folder", "/sdcard/OblafenService/");
		config.addParam("Sal.WaveOut.HTCRaider.handsetVolume", "2");
		config.addParam("MediaDialog.RTCP.FIR", "1");

		return config;
	}

	/**
	 * Starts from the complete IPv4 set, replaces the name and adds the two transport proxy
	 * entries with another host. oblafen_proxy and oblafen_domain are not given again, so they
	 * stay as the IPv4 builder set them.
	 */
	private static NetworkConfig createNsnIpv6OfflineConfig() {
		NetworkConfig config = createNsnIpv4OfflineConfig();

		config.name = "VES - NSN ipv6 offline";
		config.addParam("Proxy.Transport.TCP", "sip:203.0.113.52:5060;transport=tcp");
		config.addParam("Proxy.Transport.UDP", "sip:203.0.113.52:5060");

		return config;
	}


	/**
	 * Derived from the shared ACS base at the end of the file, so it carries every param of that
	 * chain before the seven calls here run; edits to that base reach this config too.
	 */
	private static NetworkConfig createOrangeFranceConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
        config.name = "Orange France ACS";

        // addParam is given only a key here. Several derived builders use this one-argument form
        // on keys that their base set with a value, here the autoconfig key the plain ACS builder
        // set to 1.
        config.addParam("RCSe.Autoconfig.Vodafone");
        config.addParam("TotalComms.enableVoIP", "1");
        config.addParam("TotalComms.enableVCoIP", "1");
        config.addParam("Stack.SetProxyAuthorization", "1");
        config.addParam("RCS.VS.OutsideCall", "1");
        config.addParam("RCS.GeoPull.Summit", "1");
        config.addParam("sdump", "1");

        return config;
    }

	/**
	 * Also derived from the shared ACS base. Of the six params it adds, only sdump is one the base
	 * chain already sets, with the same value; the rest are new keys for this entry.
	 */
	private static NetworkConfig createTurkcellConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
        config.name = "Turkcell ACS";

        config.addParam("RCS.FT.STandFW", "1");
		config.addParam("Presence.FetchDirectory", "1");
		config.addParam("Client.FtHttp", "1");
		config.addParam("TotalComms.enableVoIP", "1");
		config.addParam("TotalComms.enableVCoIP", "1");
		config.addParam("sdump", "1");

        return config;
    }

    /**
     * Two levels above the shared ACS base: it starts from the autoconfig builder below, sets
     * autoConfig again and replaces the name, then adds its own params.
     */
    private static NetworkConfig createTelusStAcsConfig() {
        NetworkConfig config = createSummitAcsConfig();

        config.autoConfig = true;
        config.name = "Telus - ST ACS";

        config.addParam("Options.HasPolling", "0");
  	    config.addParam("sdump", "1");

  	    config.addParam("JitterBuffer.MaxLength", "1000");

        // The builder this one starts from already ran addFtHttpSettings, so this second pass
        // gives the same FT HTTP keys again with identical values.
        addFtHttpSettings(config);

        return config;
    }

	/**
	 * Sets autoConfig although the plain ACS builder at the root of the chain already set it, then
	 * adds an autoconfig version switch, registration timers and the VoIP and video switches.
	 */
	private static NetworkConfig createSummitAcsConfig() {
	    NetworkConfig config = createVodafoneTotalCommsAcsConfig();

	    config.autoConfig = true;

		config.name = "Summit ACS";
		config.addParam("rcse.autoconfig.rcs51" ,"1");
		config.addParam("Register.Expires","900");
		config.addParam("Timer.Reregister","300");
		// The two key-only calls here name keys that the plain ACS builder set with values, a dial
		// pattern and an international URL format override.
		config.addParam("oblafen_dial_pattern");
		config.addParam("OverrideOma[APPLICATION/Ext/IntUrlFmt]");

	    config.addParam("TotalComms.enableVoIP", "1");
	    config.addParam("TotalComms.enableVCoIP", "1");
	    config.addParam("sdump", "1");

  	    addFtHttpSettings(config);

		return config;
	}


	/**
	 * Stand-alone builder with no base, so none of the shared chain's params apply. It sets
	 * autoConfig itself and gives every registration, chat, media and video param directly, in
	 * blocks separated by blank lines.
	 */
	private static NetworkConfig createTelusLabWsiConfig() {
		NetworkConfig config = new NetworkConfig();

		config.autoConfig = true;
		config.name = "Telus Lab - WSI";

		config.addParam("RCSe.Autoconfig", "1");
		config.addParam("Telus.Provisioning", "1");
		config.addParam("oblafen_dial_pattern", "sip:<formatted-digits>@<domain>;user=phone");
		config.addParam("im_use_reports", "0");
		config.addParam("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout]", "0");
		config.addParam("Register.MatchByPort", "1");
		config.addParam("ServiceScheme.CompressIari", "0");
		config.addParam("ANDROID_FORCE_REFORMAT_URI", "1");
		config.addParam("SIP.Dialog.SendReason", "0");
		config.addParam("IsoCountry", "ca");
		config.addParam("sdump", "1");
		config.addParam("MediaDialog.MMTelTags", "0");
		config.addParam("Stack.SipInstance", "1");
		config.addParam("Stack.SipInstance.UUID.Random", "1");

		config.addParam("STACK_PERSISTENT_SIPINSTANCE", "1");
		// Both feature tags travel in one value, separated by a semicolon.
		config.addParam("Register.FeatureTags", "+g.oma.sip-im;+g.3gpp.cs-voice");
		config.addParam("MediaDialog.100rel", "1");
		config.addParam("Session.Expires.Enable", "1");
		config.addParam("Session.Expires.Refresher", "1");
		config.addParam("AMR.MaxPTime", "0");
		config.addParam("AMRWB.MaxPTime", "0");
		config.addParam("G711.MaxPTime", "0");
		config.addParam("AMRWB.OctetAligned", "0");
		config.addParam("AMR.OctetAligned", "0");
		config.addParam("MediaDialog.PlayEarlyRtp", "1");

		config.addParam("RCS.Chat.LargeMode.FileSelector", "0");
		config.addParam("RCS.Chat.BlackbirdFeatureTag", "0");
		config.addParam("RCS.Chat.PagerMode.AcceptContact", "+g.oma.sip-im");
		config.addParam("RCS.Chat.LargeMode.Contact", "+g.oma.sip-im");
		config.addParam("RCS.Chat.LargeMode.AcceptContact", "+g.oma.sip-im.large-message");
		config.addParam("RCS.Chat.LargeMode.AcceptContact2", "*;+g.oma.sip-im");
		config.addParam("Session.Expires", "3600");
		config.addParam("Chat.OneToOne", "cpm");

		config.addParam("Client.XDMS", "0");
        config.addParam("Client.Presence", "0");
        config.addParam("Client.RegInfo", "1");
        config.addParam("Client.PANI", "0");
        config.addParam("Register.Expires", "600");
        config.addParam("Timer.Reregister", "300");

        config.addParam("Stack.SetProxyAuthorization", "0");

        config.addParam("ServiceScheme", "Telus");
        config.addParam("SIP.Transport.Timer_E", "4000");
        config.addParam("RCS.Chat.180Sent", "1");
        config.addParam("RCS.IMDN.SetAcceptContact", "1");
        config.addParam("RCS.Chat.AnonymizeCPIM", "1");

        config.addParam("RCS.FT.ThumbEnable", "0");
        config.addParam("MSRP.Chat.AnonymizeCPIM", "1");
        config.addParam("GUI.Avatars.Upload.XDMS", "0");
        config.addParam("GUI.Avatars.Upload", "0");
        config.addParam("SSLSocket.VerifyCertificate", "0");
        config.addParam("RCSe.Autoconfig", "0");
        config.addParam("RCSe.MinTimeBetweenQueries", "3000");

       	config.addParam("oblafen_mmtel_timeout_incoming", "0");
       	config.addParam("oblafen_mmtel_timeout_outgoing", "0");
       	config.addParam("oblafen_ft_timeout_incoming", "0");
       	config.addParam("oblafen_ft_timeout_outgoing", "0");

       	config.addParam("Client.ReregisterOn403", "1");
       	config.addParam("RCS.SessionReplaces", "1");
       	config.addParam("ReferTo.RFC5368", "1");

        config.addParam("MediaDialog.NumRtcpForReliable", "2");
        config.addParam("MediaDialog.MinBandwidth", "64");
        config.addParam("MediaDialog.MaxBandwidth", "512");
        config.addParam("MediaDialog.StartBwLevel", "1.5");
        config.addParam("Codec.H264.DecodeLevel", "1b");
        config.addParam("CallHealth.LatencyHigh", "750");
        config.addParam("RTP.SocketBufferSize", "4096");
        config.addParam("MediaDialog.AppMedia", "1");
        config.addParam("Android.Level2", "1");
        config.addParam("oblafen_options_enabled", "false");

        config.addParam("VOICE_MAIL_URI", "myself_uri");

        config.addParam("AUTH_USER_NO_PLUS", "1");
        config.addParam("discovery_mechanism", "none");
        config.addParam("voicemail_uri", "myself_uri");
        config.addParam("Client.AllowLowDevicesVoice", "1");

        config.addParam("MediaDialog.UpgradeStep", "0.25");
        config.addParam("codec.h264.rc", "crf");
        config.addParam("codec.h264.rf.best", "27.0");
        config.addParam("codec.h264.rf.worst", "38.0");
        config.addParam("MediaDialog.StartBwLevel.1.3", "2");
        config.addParam("codec.h264.rf.best.1.3", "26.0");
        config.addParam("codec.h264.rf.worst.1.3", "35.0");
        config.addParam("MediaDialog.StartBwLevel.2", "2");
        config.addParam("codec.h264.rf.best.2", "26.0");
        config.addParam("codec.h264.rf.worst.2", "35.0");
        config.addParam("MediaDialog.RTPDemux", "0");
        config.addParam("MediaDialog.RTPDemux.Thread", "0");
        config.addParam("RTP.ControlRate", "0");
        config.addParam("MediaDialog.RTCP.FIR", "1");

		config.addParam("MediaDialog.DeviceOrientationExt", "1");
		config.addParam("TotalComms.enableVoIP", "1");
		config.addParam("TotalComms.enableVCoIP", "1");
		config.addParam("JitterBuffer.Enable", "1");

		config.addParam("Sal.WaveOut.HTCRaider.speakerVolume", "6");
		config.addParam("Sal.WaveOut.HTCRaider.handsetVolume", "2");
		config.addParam("Sal.WaveOut.HTCOneX.speakerVolume", "0.5");
		config.addParam("Sal.WaveOut.HTCOneX.handsetVolume", "4");

        config.addParam("VideoIn.CIF", "0");
        config.addParam("VideoIn.QVGA", "1");

        config.addParam("RTMP.H264", "1");
        config.addParam("Videocast.H264.Bitrate", "400");
        config.addParam("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", "15");
        config.addParam("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", "0");

        config.addParam("JitterBuffer.MaxLength", "1000");
        config.addParam("Client.Cab", "1");
        config.addParam("MediaDialog.SRTP", "3");

        return config;
	}

	/**
	 * Runs the same steps as createDirectoryConfig below, then the stored-user FT HTTP helper,
	 * which adds six FT HTTP params when a user name is stored and none otherwise.
	 */
	private static NetworkConfig createDirectoryConfigWithFeatures(String name, String directory) {
		NetworkConfig config = new NetworkConfig();

		config.name = name;
		config.directory = true;
		// The key goes between the fixed base path and a trailing slash; for example key st gives
		// the base path, then st, then a slash. The slash is always appended, so keys are written
		// without one.
		config.directoryUrl = "https://cgp.provider.example/services/directory/" + directory + "/";
		config.addParam("Wavein.agc", "1");
		config.addParam("agc.lower", "180");
		config.addParam("agc.upper", "350");

		applyMovistarFtSettings(config);

		return config;
	}


    /**
     * Most lookup branches end here. It marks the config as directory based, forms the URL from
     * the key and adds the three audio gain params that the other directory-style builders also
     * copy one by one.
     */
    private static NetworkConfig createDirectoryConfig(String name, String directory) {
		NetworkConfig config = new NetworkConfig();

		config.name = name;
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/" + directory + "/";
		config.addParam("Wavein.agc", "1");
		config.addParam("agc.lower", "180");
		config.addParam("agc.upper", "350");

		return config;
	}

	/**
	 * Stand-alone directory-style builder that fills the directory, domain and proxy fields
	 * directly and then adds presence, publish and codec params along with the same three gain
	 * params as createDirectoryConfig.
	 */
	private static NetworkConfig createEricssonDemoConfig() {
		NetworkConfig config = new NetworkConfig();

		config.name = "Ericsson Demo";
		config.directory = true;
		config.directoryUrl = "dummy url. please change";
		config.domain = "ims.operator-one.example";
		config.proxy = "sip:172.31.117.72:5060;type=NSN_ALU";

		config.addParam("Register.AddFeatureTags", "0");
		config.addParam("XDMS.RLSUriTemplate", "sip:<user>@<host>;list=<list>");
		config.addParam("GUI.Avatars.Upload", "1");
		config.addParam("GUI.DeferredListSubscribe", "0");
		config.addParam("Register.AddFeatureTags", "1");
		config.addParam("Client.GLMS", "1");
		config.addParam("Client.RLSSubscribe", "1");
		config.addParam("Client.UnbindBeforeRegister", "0");
		config.addParam("Publish.Expires", "300");
		config.addParam("Publish.HardState", "1");
		config.addParam("Presence.FixedTupleID", "1");
		config.addParam("Subscribe.Expires", "900");
		config.addParam("AutoConfig.Enable", "0");
		config.addParam("Codec.H263.Bitrate", "320000");
		config.addParam("Codec.VP8.Bitrate", "512");
		config.addParam("Codec.VP8.KeyframeMaxDist", "30");
		config.addParam("MediaDialog.RTPDemux", "1");
		config.addParam("Wavein.agc", "1");
		config.addParam("agc.lower", "180");
		config.addParam("agc.upper", "350");
		config.addParam("Debug.TracePIDF","1");
		config.addParam("Client.UnbindBeforeRegister","0");

		return config;
	}


	/**
	 * Assigns no name, so this entry loads with the name the shared ACS base gives its result
	 * rather than the name it was looked up by.
	 */
	private static NetworkConfig createProvisionDemoConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();

	     config.addParam("Autoconfig.SecondaryDevice", "1");

	     config.addParam("RCSe.Autoconfig.Vodafone");

		return config;
	}

	/**
	 * Derived from the external builder: it keeps that builder's params and replaces the directory
	 * URL, while the domain and proxy it sets equal the values the base already set.
	 */
	private static NetworkConfig createVerizonInternalConfig() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "Verizon Internal";
		config.directory = true;
		config.directoryUrl = "http://10.67.64.31/services/directory/";
		config.domain = "ims.operator-one.example";
		config.proxy = "sip:172.31.117.72:5060;type=NSN_ALU";
		return config;
	}

	/**
	 * Replaces the name, the URL and the domain of the external base; the proxy field and all
	 * params stay as that base set them.
	 */
	private static NetworkConfig createVerizonLteWalConfig() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "Verizon LTE-Wal";
		config.directory = true;
		config.directoryUrl = "http://203.0.113.99/services/directory/lte/";
		config.domain = "ims.lte.operator-one.example";
		return config;
	}

	/**
	 * Starts from the internal builder, so it inherits the internal domain and proxy; only the
	 * name and the directory URL change here.
	 */
	private static NetworkConfig createMotorolaWalConfig() {
		NetworkConfig config = createVerizonInternalConfig();
		config.name = "Motorola Wal";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/moto/";
		return config;
	}

	/**
	 * The only builder in this group that adds a param. The other plain directory builders next to
	 * it set just the name and URL and, unlike createDirectoryConfig, add no gain params.
	 */
	private static NetworkConfig createAttConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/att/";
		config.addParam("RCS.IMDN", "0");
		return config;
	}

	private static NetworkConfig createAttAluConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T ALU";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/att-alu/";

		return config;
	}

	private static NetworkConfig createAttOauthConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T Oauth";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/att-oauth/";

		return config;
	}

	private static NetworkConfig createAttOauthLabF6Config() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T Oauth Lab F6";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/att-oauth-f6/";

		return config;
	}

	private static NetworkConfig createAttOauthLabF6UceConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T Oauth Lab F6 UCE";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/att-oauth-f6-uce/";

		return config;
	}

	/**
	 * Its name equals the plain OAuth builder's, which is why the lookup branch for this entry
	 * replaces it afterwards.
	 */
	private static NetworkConfig createAttOauthProdConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "AT&T Oauth";
		config.directory = true;
		config.directoryUrl = "https://cgp.provider.example/services/directory/att-oauth-prod/";

		return config;
	}

	/**
	 * Replaces only the name and URL; the domain stays the external base's, unlike the IPv4 LTE
	 * builder above, which changes it.
	 */
	private static NetworkConfig createVerizonLteWalV6Config() {
		NetworkConfig config = createVerizonExternalConfig();
		config.name = "Verizon LTE-Wal-v6";
		config.directory = true;
		config.directoryUrl = "http://203.0.113.70/services/directory/lte/";
		return config;
	}

	/**
	 * Turns directory off and gives proxy and domain as params instead. The proxy and domain
	 * fields set by the external base are not cleared, so they remain alongside these params.
	 */
	private static NetworkConfig createVzwLteWalV6Config() {
		NetworkConfig config = createVerizonExternalConfig();

		config.name = "VZW LTE-Wal-v6";
		config.directory = false;
		// The proxy param uses a bracketed IPv6 literal, the form a SIP URI needs so the colons
		// inside the address are not read as a port separator.
		config.addParam("oblafen_proxy", "sip:[fd01::172:31:117:72]:5060;type=NSN_ALU");
		config.addParam("oblafen_domain", "ims.lte.operator-one.example");
		config.addParam("SNAS.URL", "");
		config.addParam("oblafen_dial_pattern", "sip:<formatted-digits>@<domain>");
		config.addParam("oblafen_options_enabled_default", "false");
		config.addParam("Stack.SetProxyAuthorization", "1");
		config.addParam("RTP.ControlRate", "1");
		config.addParam("SIP.RFC3581", "1");
		config.addParam("Client.Presence", "0");
		config.addParam("MediaDialog.100rel", "0");
		config.addParam("Register.Expires", "120");
		config.addParam("VoiceEngine", "webrtc");
		config.addParam("Proxy.Transport.UDP", "sip:[fd01::172:31:117:72]:5060;type=NSN_ALU");
		config.addParam("Proxy.Transport.TCP", "sip:[fd01::172:31:117:72]:5060;type=NSN_ALU;transport=TCP");
		return config;
	}

	/**
	 * Root of the autoconfig chain. Most ACS builders in this file call it directly or through the
	 * shared ACS base at the end, so each param here reaches all of them unless a later call gives
	 * the key again.
	 */
	private static NetworkConfig createVodafoneJoynAcsConfig() {
		NetworkConfig config = new NetworkConfig();

		config.name = "Vodafone Joyn ACS";
		config.autoConfig = true;
		config.directory = false;
		config.addParam("RCSFileTransfer.Enable", "1");
		config.addParam("oblafen_domain", "ims.operator-two.example");
		config.addParam("sdump", "1");
		config.addParam("MediaDialog.100rel", "0");
		config.addParam("Client.RegInfo", "0");
		config.addParam("Client.Presence", "0");
		config.addParam("Client.ReregisterOn403", "1");
		config.addParam("ReferTo.RFC5368", "1");
		config.addParam("ServiceScheme", "Vodafone");
		config.addParam("ServiceScheme.Extra", "Commercial");
		config.addParam("oblafen_dial_pattern", "tel:<formatted-digits>");
		config.addParam("OverrideOma[APPLICATION/Ext/IntUrlFmt]", "0");
		config.addParam("GUI.Avatars.Upload", "0");
		config.addParam("RCS.Chat.AnonymizeCPIM", "1");
		config.addParam("MSRP.Chat.AnonymizeCPIM", "1");
		config.addParam("RCS.Chat.InactivityTimeout", "0");
		config.addParam("Codec.AMR", "1");
		config.addParam("Codec.AMRWB", "0");
		config.addParam("Codec.G711", "1");
		config.addParam("Codec.iLBC", "0");
		config.addParam("Codec.H264", "1");
		config.addParam("MediaDialog.NumRtcpForReliable", "2");
		config.addParam("MediaDialog.MinBandwidth", "64");
		config.addParam("MediaDialog.MaxBandwidth", "256");
		config.addParam("RTP.SocketBufferSize", "16384");
		config.addParam("RCSe.Autoconfig", "1");
		config.addParam("RCS.IMDN", "1");
		config.addParam("RCS.Chat.180Sent", "1");
		config.addParam("RCS.SessionReplaces", "1");
		config.addParam("Stack.SetProxyAuthorization", "0");
		config.addParam("Options.Polling.MaxMessages", "40");
		config.addParam("oblafen_mmtel_timeout_incoming", "0");
		config.addParam("oblafen_mmtel_timeout_outgoing", "0");
		config.addParam("oblafen_ft_timeout_incoming", "0");
		config.addParam("oblafen_ft_timeout_outgoing", "0");
		config.addParam("oblafen_download_link", "http://download.provider.example/app");
		config.addParam("SSLSocket.VerifyCertificate", "0");
		config.addParam("Client.PANI", "0");
		config.addParam("MSRP.GroupChatRejoin", "0");
		config.addParam("TotalComms.enableSmartCall", "0");
		config.addParam("RCSe.Autoconfig.Vodafone", "1");

		return config;
	}

	/**
	 * Builds on the shared ACS base. Its own params are inherited in turn by the Plus Extra
	 * builder and, through that one, by the trial builder.
	 */
	private static NetworkConfig createVodafonePartnersAcsConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();

		config.name = "Vodafone Partners ACS";
		config.addParam("sdump", "1");
		config.addParam("OverrideOma[APPLICATION/OTHER/Vodafone/coolVoice/enabledFeature]", "0");
		config.addParam("OverrideOma[APPLICATION/OTHER/Vodafone/coolVoice/status]", "0");
		config.addParam("RCS.Options.VfJoynOffline", "0");
		config.addParam("RCSe.Autoconfig.OtpTimeout", "300000");
		config.addParam("OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1");

		return config;
	}

	/**
	 * Three levels above the shared ACS base. It gives sdump as 0 while the base gave 1, and sets
	 * the FT default mechanism to HTTP while the FT HTTP block its base added set MSRP for the
	 * same override key.
	 */
	private static NetworkConfig createChileTrialAcsConfig() {
		NetworkConfig config = createVodafonePartnersAcsPlusExtraConfig();

		config.name = "Chile Trial ACS";
		config.addParam("FOREGROUND_RE_REGISTER_PERIOD", "30");
		config.addParam("Vodafone.3GPlusMaxBitrateOut", "175");
		config.addParam("Codec.H264.Preset", "superfast");
		config.addParam("CallHealth.LatencyHigh", "750");
		config.addParam("CallHealth.LatencyVeryHigh", "1500");
		config.addParam("sdump", "0");
		config.addParam("MediaDialog.RTPDemux", "0");
		// Key-only call on a key that the shared ACS base set to 1.
		config.addParam("MediaDialog.RTPDemux.Thread");
		config.addParam("JitterBuffer.MaxLength", "1000");
		config.addParam("UX_GROUP_CHAT_IGNORE_DELIVERED_IMDN", "1");
		config.addParam("RCS.FT.Resume", "1");
		config.addParam("OverrideOma[APPLICATION/IM/ftDefaultMech]", "HTTP");

		return config;
	}

	/**
	 * Used only by one trial lookup branch. The two geoloc overrides get the same value the FT
	 * HTTP block already gave them; the voice and video call auth overrides are the new part.
	 */
	private static void addConvergedInboxOverrides(NetworkConfig config) {
		config.addParam("RCS_SMS_CONVERGED_INBOX", "0");
		config.addParam("OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1");
		config.addParam("OverrideOma[APPLICATION/SERVICES/geolocPullAuth]", "1");
		config.addParam("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", "15");
		config.addParam("OverrideOma[APPLICATION/SERVICES/rcsIPVideoCallAuth]", "15");
	}

	/**
	 * Adds the VoIP and video switches and then the shared FT HTTP block to the partners config.
	 */
	private static NetworkConfig createVodafonePartnersAcsPlusExtraConfig() {
		NetworkConfig config = createVodafonePartnersAcsConfig();

		config.name = "Vodafone Partners ACS Plus Extra";
		config.addParam("TotalComms.enableVoIP", "1");
		config.addParam("TotalComms.enableVCoIP", "1");

		addFtHttpSettings(config);

		return config;
	}

	/**
	 * Turns directory and autoconfig off after the chain turned autoconfig on, then points all
	 * three transports at one host: ports 5060 for UDP and TCP, 5061 for TLS.
	 */
	private static NetworkConfig createVodafoneTestConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();
		config.name = "Vodafone Test";
		config.directory = false;
		config.autoConfig = false;
		config.addParam("Proxy.Transport.UDP", "sip:203.0.113.6:5060");
		config.addParam("Proxy.Transport.TCP", "sip:203.0.113.6:5060;transport=tcp");
		config.addParam("Proxy.Transport.SIPoTLS", "sip:203.0.113.6:5061;transport=tls");
		config.addParam("polling_period", "0");

		config.addParam("MediaDialog.MSRPoTLS", "1");

		return config;
	}

	/**
	 * Base for several derived builders below, including the German, multi, FT HTTP, core and
	 * hotfix variants, so params added here reach each of them.
	 */
	private static NetworkConfig createMovistarAcsConfig() {
	    NetworkConfig config = createVodafoneTotalCommsAcsConfig();

        config.name = "Movistar ACS";

        config.addParam("RCSe.Autoconfig.Vodafone");
        config.addParam("Stack.SetProxyAuthorization", "1");
        config.addParam("Stack.SetAuthorization", "1");
        config.addParam("RCSe.AutoConfig.RCS51", "1");
        config.addParam("RCSe.Autoconfig.RetrySameVersion", "1");
        config.addParam("RCSe.Autoconfig.EveryBoot", "0");
        config.addParam("Client.PcscfDiscoveryOnFailure", "1");
        config.addParam("RCS.FT.Thumbs.Summit", "0");
        config.addParam("Session.Expires.Enable", "1");
        config.addParam("Session.Expires.ISH", "1800");
        config.addParam("RCS.StandfwExactMatch", "1");

        config.addParam("MediaDialog.SinglePerUser", "0");
        config.addParam("MediaDialog.DTMF", "InBand");
        config.addParam("MediaDialog.SRTP", "3");

        config.addParam("RCS_IMAGE_SHARE_SAVE_TO_HISTORY", "0");
        config.addParam("RCS_END_VIDEO_SHARE_ON_EXIT", "1");

        return config;
	}

	/**
	 * Adds FT resume, a one-argument call on an autoconfig key, and inbox and OTP timeout params
	 * on top of the ACS builder above.
	 */
	private static NetworkConfig createMovistarGermanyAcsConfig() {
	    NetworkConfig config = createMovistarAcsConfig();

        config.name = "Movistar Germany ACS";

        config.addParam("RCS.FT.Resume", "1");
        config.addParam("RCSe.Autoconfig.Telefonica");

        config.addParam("RCS.Chat.180AutoAccept", "0");

        config.addParam("RCS_FULLY_INTEGRATED_INBOX_AS_DEFAULT", "1");
        config.addParam("RCSe.Autoconfig.OtpTimeout", "300000");

        return config;
	}

	/**
	 * Differs from its base only by name and one autoconfig param; the blackbird variants build on
	 * it.
	 */
	private static NetworkConfig createMovistarMultiAcsConfig() {
	    NetworkConfig config = createMovistarAcsConfig();

        config.name = "Movistar Multi ACS";

        config.addParam("RCSe.Autoconfig.Telefonica", "0");

        return config;
	}

	/**
	 * Adds the same server, user and password overrides as addFtHttpSettings but with HTTP as the
	 * default mechanism, and without the geoloc and video share params that helper also adds.
	 */
	private static NetworkConfig createMovistarAcsFtHttpConfig() {
	    NetworkConfig config = createMovistarAcsConfig();

        config.name = "Movistar ACS - FT HTTP";

        config.addParam("Client.FtHttp", "1");
        config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "https://cgp.provider.example/ft-http/");
		config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "FT_HTTP_USER_PLACEHOLDER");
		config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "FT_HTTP_PASSWORD_PLACEHOLDER");
		config.addParam("OverrideOma[APPLICATION/IM/ftDefaultMech]", "HTTP");

        config.addParam("RCS.GeoPush.StandAloneSession", "1");

        return config;
	}

	/**
	 * Adds video share, geolocation and VoIP switches to the multi builder.
	 */
	private static NetworkConfig createMovistarMultiAcsBlackbirdConfig() {
	    NetworkConfig config = createMovistarMultiAcsConfig();
	    config.name = "Movistar Multi ACS Blackbird";

        config.addParam("RCS.VS.OutsideCall", "1");
        config.addParam("RCS.GeoPull.Summit", "1");
        config.addParam("RCS.GeoPush.SendInChat", "1");
        config.addParam("TotalComms.enableVoIP", "1");
        config.addParam("TotalComms.enableVCoIP", "1");

        return config;
	}

	/**
	 * With true it only adds the RCS 5.1 switch. With false it adds a telephony support mask,
	 * calls the key-only form on that same switch and gives the four FT HTTP overrides an empty
	 * value in place of any server values a base may have set.
	 */
	private static void applyRcsVersion(NetworkConfig config, boolean rcs51) {
	    if (rcs51) {
	        config.addParam("RCSe.AutoConfig.RCS51", "1");
	    }
	    else {
	        config.addParam("ServiceScheme.TelephonySupport", "0xffff");
	        config.addParam("RCSe.AutoConfig.RCS51");
	        config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "");
	        config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "");
	        config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "");
	        config.addParam("OverrideOma[APPLICATION/IM/ftDefaultMech]", "");
	    }
	}

	/**
	 * Multi builder plus the true form of applyRcsVersion, after the name is replaced.
	 */
	private static NetworkConfig createMeta3BlackbirdTfConfig() {
        NetworkConfig config = createMovistarMultiAcsConfig();
        config.name = "Meta3 - Blackbird on TF";

        applyRcsVersion(config, true);

        return config;
    }

	/**
	 * Makes key-only calls on two keys its base set with values, gives one autoconfig param, then
	 * applies the false form of applyRcsVersion last.
	 */
	private static NetworkConfig createMeta3HotFixesTfConfig() {
	    NetworkConfig config = createMovistarAcsConfig();
	    config.name = "Meta3 - HotFixes on TF";

	    config.addParam("RCS_END_VIDEO_SHARE_ON_EXIT");
	    config.addParam("RCSe.Autoconfig.Telefonica", "0");
	    config.addParam("RCS.GeoPull.Summit");

	    applyRcsVersion(config, false);

	    return config;
	}

    /**
     * Starts from the hotfix builder above, which already ran applyRcsVersion with false, so the
     * same step runs a second time after the extra escape param.
     */
    private static NetworkConfig createMeta3HotFixesOrangeConfig() {
        NetworkConfig config = createMeta3HotFixesTfConfig();
        config.name = "Meta3 - HotFixes on Orange";

        config.addParam("RCSe.AutoConfig.EscapePlus", "1");

        applyRcsVersion(config, false);

        return config;
    }

    /**
     * Starts from the plain ACS builder rather than the shared ACS base, calls the key-only form
     * on sdump and applies the false form of applyRcsVersion.
     */
    private static NetworkConfig createMeta3HotFixesVodafoneConfig() {
        NetworkConfig config = createVodafoneJoynAcsConfig();
        config.name = "Meta3 - HotFixes on Vodafone";

        config.addParam("sdump");

        applyRcsVersion(config, false);

        return config;
    }

    /**
     * Starts from the partners builder, calls the key-only form on sdump and applies the true form
     * of applyRcsVersion.
     */
    private static NetworkConfig createMeta3BlackbirdVodafoneConfig() {
        NetworkConfig config = createVodafonePartnersAcsConfig();
        config.name = "Meta3 - Blackbird on Vodafone";

        config.addParam("sdump");

        applyRcsVersion(config, true);

        return config;
    }

	/**
	 * Like the other escape variant, it reruns applyRcsVersion with the same flag its base already
	 * used, here true.
	 */
	private static NetworkConfig createMeta3BlackbirdOrangeConfig() {
        NetworkConfig config = createMeta3BlackbirdTfConfig();
        config.name = "Meta3 - Blackbird on Orange";

        config.addParam("RCSe.AutoConfig.EscapePlus", "1");

        applyRcsVersion(config, true);

        return config;
    }

	/**
	 * Turns off directory and autoconfig, gives proxy, domain and transports as params and the
	 * signalling transports per access type, then runs the stored-user FT HTTP helper last.
	 */
	private static NetworkConfig createMovistarCore12aImtConfig() {
	    NetworkConfig config = createMovistarAcsConfig();

        config.name = "Movistar core12a imt.telefonica.net";
        config.directory = false;
        config.autoConfig = false;
        config.addParam("RCSe.Autoconfig", "0");
        config.addParam("oblafen_proxy", "sip:10.73.44.242:5070");
        config.addParam("oblafen_domain", "imt.operator-three.example");
        config.addParam("Proxy.Transport.UDP", "sip:10.73.44.242:5070");
        config.addParam("Proxy.Transport.TCP", "sip:203.0.113.96:5070;transport=TCP");

        config.addParam("OverrideOma[APPLICATION/OTHER/transportProto/wifiSignalling]", "SIPoTCP");
        config.addParam("OverrideOma[APPLICATION/OTHER/transportProto/psSignalling]", "SIPoUDP");

        applyMovistarFtSettings(config);

        return config;
	}

    // Adds the FT HTTP settings when an IMS user name is stored.
    private static void applyMovistarFtSettings(NetworkConfig config) {
        // The store is read while the config is being built, so a build made before a user name is
        // stored yields a config without these params, and a later build picks them up.
        try {
            String userName =
                    SettingsStore.getInstance().getSetting("IMS_USERNAME");
            // The six params added below are fixed strings; nothing in them is taken from the user
            // name.
            if (userName != null) {
                if (userName.startsWith("+34")) {
                    userName.substring(3);
                }
                else if (userName.startsWith("34")) {
                    userName.substring(2);
                }
                config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSURI]",
                        "https://203.0.113.68:8447");
                config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSUser]",
                        "MOVISTAR_FT_USER_PLACEHOLDER");
                config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "MOVISTAR_FT_PASSWORD_PLACEHOLDER");
                config.addParam("OverrideOma[APPLICATION/IM/ftDefaultMech]", "HTTP");
                config.addParam("Client.FtHttp", "1");
                config.addParam("RCS.FT.Resume", "1");
            }

        }
        catch (Exception ex) {
            // Any exception from the store or from addParam is printed and ignored; the config
            // keeps whatever params were added before the failure.
            ex.printStackTrace();
        }
    }


    /**
     * Same pattern as the other core builder: directory and autoconfig off, proxy and transports
     * as params, a conference factory URI and one capability switch, then the stored-user FT HTTP
     * helper last.
     */
    private static NetworkConfig createMovistarCore12aMovistarEsConfig() {
        NetworkConfig config = createMovistarAcsConfig();

        config.name = "Movistar core12a movistar.es";
        config.directory = false;
        config.autoConfig = false;
        config.addParam("im_conf_factory_uri", "sip:rcseconferenceuri@d1im1.operator-three.example");
        config.addParam("RCSe.Autoconfig", "0");
        config.addParam("oblafen_proxy", "sip:203.0.113.96:5070");
        config.addParam("oblafen_domain", "operator-three.example");
        config.addParam("MMTel.BestEffort", "0");

        config.addParam("IM_CAP_ALWAYS_ON", "1");

        config.addParam("Proxy.Transport.UDP", "sip:203.0.113.96:5070");
        config.addParam("Proxy.Transport.TCP", "sip:203.0.113.96:5070;transport=TCP");

        config.addParam("OverrideOma[APPLICATION/OTHER/transportProto/wifiSignalling]", "SIPoTCP");
        config.addParam("OverrideOma[APPLICATION/OTHER/transportProto/psSignalling]", "SIPoUDP");

        applyMovistarFtSettings(config);

        return config;
	}

	/**
	 * Base for the directory-style builders near the top of the lookup. It sets the directory,
	 * domain and proxy fields directly and adds a few codec, demux and gain params.
	 */
	private static NetworkConfig createVerizonExternalConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Verizon External";
		config.directory = true;
		config.directoryUrl = "http://203.0.113.99/services/directory/";
		config.domain = "ims.operator-one.example";
		config.proxy = "sip:172.31.117.72:5060;type=NSN_ALU";

		config.addParam("Codec.H263.Bitrate", "320000");
		config.addParam("Codec.VP8.KeyframeMaxDist", "30");
		config.addParam("MediaDialog.RTPDemux", "1");
		config.addParam("Wavein.agc", "1");
		config.addParam("agc.lower", "180");
		config.addParam("agc.upper", "350");
		config.addParam("Debug.TracePIDF", "1");
		return config;
	}

	/**
	 * Base of the group whose derived builders replace the URL and name. It adds the gain params,
	 * turns certificate verification off and adds file transfer and call manager switches.
	 */
	private static NetworkConfig createSummitConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Summit";
		config.directory = true;
		config.directoryUrl = "http://cgp.provider.example/services/directory/";
		config.addParam("Codec.H263.Bitrate", "320000");
		config.addParam("Wavein.agc", "1");
		config.addParam("agc.lower", "180");
		config.addParam("agc.upper", "350");
		config.addParam("SSLSocket.VerifyCertificate", "0");
		config.addParam("RCSFileTransfer.Enable", "1");
		config.addParam("CallManager.RemoveVideoWhenHolding", "0");
		config.addParam("CallManager.AddRttToCall", "1");

		return config;
	}

	/**
	 * The RCS-E builder plus the shared FT HTTP block, with its own name.
	 */
	private static NetworkConfig createSummitFtHttpConfig() {
		NetworkConfig config = createSummitRcsEConfig();
		config.name = "Summit FT HTTP";

		addFtHttpSettings(config);

        return config;
	}

	/**
	 * Replaces only the URL and name of the base, so it lacks the orientation param the RCS-E
	 * builders add.
	 */
	private static NetworkConfig createSummitP2pConfig() {
		NetworkConfig config = createSummitConfig();
		config.directoryUrl = "http://cgp.provider.example/services/directory/summit2-p2p/";
		config.name = "Summit P2P";
		return config;
	}

	/**
	 * Sets directory again although the base already set it, replaces the URL and adds the
	 * orientation param; three other builders start from this one.
	 */
	private static NetworkConfig createSummitRcsEConfig() {
		NetworkConfig config = createSummitConfig();
		config.name = "Summit RCS-E";
		config.directory = true;
		config.directoryUrl = "http://cgp.provider.example/services/directory/summit-rcse/";
		config.addParam("MediaDialog.DeviceOrientationExt", "1");
		return config;
	}

	/**
	 * Gives the orientation param again with the same value its base already added.
	 */
	private static NetworkConfig createSummitPbxConfig() {
		NetworkConfig config = createSummitRcsEConfig();
		config.name = "Summit PBX";
		config.directory = true;
		config.directoryUrl = "http://cgp.provider.example/services/directory/summit-pbx/";
		config.addParam("MediaDialog.DeviceOrientationExt", "1");
		return config;
	}

	/**
	 * Only the name and URL change; all params come from the RCS-E builder.
	 */
	private static NetworkConfig createSummitRcsEP2pConfig() {
		NetworkConfig config = createSummitRcsEConfig();
		config.name = "Summit RCS-E P2P";
		config.directoryUrl = "http://cgp.provider.example/services/directory/summit-rcse-p2p/";
		return config;
	}

	private static NetworkConfig createSummitVolteConfig() {
		NetworkConfig config = createSummitRcsEConfig();
		config.name = "Summit VoLTE";
		config.directoryUrl = "http://cgp.provider.example/services/directory/summit-volte/";
		return config;
	}

	/**
	 * Sets stub and turns directory off, with no params at all.
	 */
	private static NetworkConfig createStubConfig() {
		NetworkConfig config = new NetworkConfig();
		config.name = "Stub";
		config.stub = true;
		config.directory = false;

		return config;
	}

    /**
     * Used by a single lookup branch: it stores the given key as the endpoint and sets
     * customEndpoint instead of forming a directory URL.
     */
    private static NetworkConfig createAlternateEndpointConfig(String name, String alternateEndpoint) {
        NetworkConfig config = new NetworkConfig();
        config.name = name;
        config.directory = false;
        config.customEndpoint = true;
        config.endpoint = alternateEndpoint;
        return config;
    }

    /**
     * Shared FT HTTP block used by several builders and lookup branches. It sets MSRP as the
     * default mechanism; builders that want HTTP add their own override for that key afterwards.
     */
    private static void addFtHttpSettings(NetworkConfig config) {
        config.addParam("Client.FtHttp", "1");
        config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSURI]", "https://cgp.provider.example/ft-http/");
		config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSUser]", "FT_HTTP_USER_PLACEHOLDER");
		config.addParam("OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", "FT_HTTP_PASSWORD_PLACEHOLDER");
		config.addParam("OverrideOma[APPLICATION/IM/ftDefaultMech]", "MSRP");

		config.addParam("OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1");
		config.addParam("RCS.VS.OutsideCall", "1");
		config.addParam("RCS.GeoPull.Summit", "1");
		config.addParam("OverrideOma[APPLICATION/SERVICES/geolocPullAuth]", "1");
    }


    /**
     * Starts from the plain ACS builder, makes key-only calls on three keys that builder set with
     * values, and adds an autoconfig URL and client enrichment.
     */
    private static NetworkConfig createInteropAcsConfig() {
	    NetworkConfig config = createVodafoneJoynAcsConfig();
	    config.name = "Interop ACS";

	    config.addParam("RCSe.Autoconfig.Vodafone");
        config.addParam("RCSe.Autoconfig.URL", "rmsprov.interop.example/GetConfigurationDetails.aspx");
        config.addParam("RCSe.AutoConfig.ClientEnrichment", "1");
        config.addParam("OverrideOma[APPLICATION/Ext/IntUrlFmt]");
        config.addParam("oblafen_dial_pattern");

        return config;
	}

    /**
     * Adds to the shared ACS base an autoconfig version switch, a vendor label and a SIP instance
     * setting of 0 where the base set 1.
     */
    private static NetworkConfig createVodafoneOnMetroConfig() {
	    NetworkConfig config = createVodafoneTotalCommsAcsConfig();
	    config.name = "Vodafone on Metro";

	    config.addParam("RCSe.Autoconfig.Vodafone");
        config.addParam("RCSe.AutoConfig.ClientEnrichment", "1");
        config.addParam("Client.Vendor", "SUMT");
        config.addParam("RCSe.AutoConfig.RCS51", "1");
        config.addParam("Stack.SipInstance", "0");
        config.addParam("OverrideOma[APPLICATION/Ext/IntUrlFmt]");

        return config;
	}

	/**
	 * Central base that starts from the plain ACS builder and adds audio codecs, bandwidth steps,
	 * h264 rate factors, frame rate limits, per-device volume levels and the RTP demux switches.
	 * Most ACS-style builders in this file start here, so a change here reaches all of them.
	 */
	private static NetworkConfig createVodafoneTotalCommsAcsConfig() {
		NetworkConfig config = createVodafoneJoynAcsConfig();

		config.name = "Vodafone TotalComms ACS";

		config.addParam("sdump", "1");

        config.addParam("Codec.AMR", "1");
        config.addParam("Codec.AMRWB", "1");
        config.addParam("Codec.G711", "1");
        config.addParam("ServiceScheme.Extra");
        config.addParam("MMtel.PreferredService", "1");

        config.addParam("MediaDialog.NumRtcpForReliable", "2");
        config.addParam("MediaDialog.MinBandwidth", "64");
        config.addParam("MediaDialog.MaxBandwidth", "384");
        config.addParam("MediaDialog.DeviceOrientationExt", "1");
        config.addParam("codec.h264.rc", "crf");
        config.addParam("MediaDialog.UpgradeStep", "0.25");
        config.addParam("MediaDialog.StartBwLevel", "1.5");
        config.addParam("codec.h264.rf.best", "27.0");
        config.addParam("codec.h264.rf.worst", "38.0");
        config.addParam("MediaDialog.StartBwLevel.1.3", "2.0");
        config.addParam("codec.h264.rf.best.1.3", "26.0");
        config.addParam("codec.h264.rf.worst.1.3", "35.0");
        config.addParam("RCS.FileTransfer2", "1");

        config.addParam("MediaDialog.RTCP.FIR", "1");
        config.addParam("Android.MaxFrameRate", "25");

        config.addParam("VideoMediaSession.MaxFPS", "25");
        config.addParam("VideoMediaSession.MaxFPS.QCIF", "25");
        config.addParam("VideoMediaSession.MaxFPS.QVGA", "25");
        config.addParam("VideoMediaSession.MaxFPS.CIF", "25");
        config.addParam("VideoMediaSession.MaxFPS.VGA", "25");

        config.addParam("Sal.WaveOut.HTCRaider.speakerVolume", "6.0");
        config.addParam("Sal.WaveOut.HTCRaider.handsetVolume", "2.0");
        config.addParam("Sal.WaveOut.HTCOneX.speakerVolume", "6.0");
        config.addParam("Sal.WaveOut.HTCOneX.handsetVolume", "4.0");

        config.addParam("Sal.WaveOut.LG-MS770.handsetVolume", "6.0");
        config.addParam("Sal.WaveOut.ZTE-N910.handsetVolume", "2.0");

        config.addParam("Stack.SipInstance", "1");

        config.addParam("RCSe.AutoConfig.ClientEnrichment", "1");
        config.addParam("Client.AllowLowDevicesVoice", "1");

        // Use RTP Demuxer
        config.addParam("MediaDialog.RTPDemux", "1");
        config.addParam("MediaDialog.RTPDemux.Thread", "1");

        config.addParam("VideoFilter", "6");

		return config;
	}

	/**
	 * Starts from the plain ACS builder and adds an empty validation server override and an FT
	 * HTTP switch of 0.
	 */
	private static NetworkConfig createVodafoneAccreditationAcsConfig() {
		NetworkConfig config = createVodafoneJoynAcsConfig();

		config.name = "Vodafone Accreditation ACS";
	    config.addParam("OverrideOma[APPLICATION/OTHER/Vodafone/contactValidationServer]", "");
	    config.addParam("Client.FtHttp", "0");

		return config;
	}


	/**
	 * Matches the prod builder below except for its name and a key-only call on the HTTP proxy
	 * switch that prod sets to 1.
	 */
	private static NetworkConfig createMetroPcsAcsLabConfig() {
		NetworkConfig config = createMetroPcsAcsProdConfig();

		config.name = "MetroPCS ACS Lab";
		config.addParam("RCSe.AutoConfig.ForceProxyHttp");
		return config;
	}


	/**
	 * Builds on the shared ACS base and adds a large block: codec switches with G711 the only one
	 * left on, registration and transport timers, presence and publish settings, proxy settings
	 * and RTP demux.
	 */
	private static NetworkConfig createMetroPcsAcsProdConfig() {
		NetworkConfig config = createVodafoneTotalCommsAcsConfig();

		config.name = "MetroPCS ACS Prod";
        config.addParam("RCSe.Autoconfig.Vodafone");
        config.addParam("OverrideOma[APPLICATION/Ext/IntUrlFmt]");
        config.addParam("RCSe.AutoConfig.ClientEnrichment", "1");
        config.addParam("RCSe.AutoConfig.RCS51", "1");
        config.addParam("Stack.SipInstance", "0");
        config.addParam("Client.AllowLowDevicesVoice", "1");
        config.addParam("Client.AllowLowDevicesVideo", "0");

        config.addParam("TotalComms.enableSmartCall", "0");
        config.addParam("SIP.Transport.TransactionTimeout", "36");
        config.addParam("Mpcs.WifiCalling", "1");

        config.addParam("Codec.AMR", "0");
        config.addParam("Codec.AMRWB", "0");
        config.addParam("Codec.G729", "0");
        config.addParam("Codec.G711", "1");

        config.addParam("Client.PANI", "1");
        config.addParam("ServiceScheme", "MetroDownloadable");
        config.addParam("Register.Expires", "3600");

        config.addParam("RCS.FT.Resume", "1");
        // One value holds two proxy entries separated by a comma.
        config.addParam("Android.Proxy.GPRS", "http://proxy.operator-four.example:3128/,http://10.223.2.4:3128/");
        config.addParam("RCSe.AutoConfig.ForceProxyHttp", "1");
        config.addParam("RCSe.Autoconfig.RetryIfValidating", "1");
        config.addParam("HTTP.UseProxy", "0");

        config.addParam("MMTel.UserPhoneSuffix", "1");
        config.addParam("MMTel.BestEffort", "1");
        config.addParam("CallManager.AutoUnHold", "1");
        config.addParam("MSRP.FileTransferTimeout", "30");
        config.addParam("SIP.Transport.TimerB", "4000");
        config.addParam("SIP.Transport.TimerE", "4000");
        config.addParam("SIP.Transport.TransactionTimeout", "32000");
        config.addParam("Client.ClearServiceRouteOnAddressChange", "1");
        config.addParam("Authorization.AddAlgorithm", "1");
        config.addParam("Client.ReregisterOn403", "1");
        config.addParam("Presence.Mode", "rcs4");
        config.addParam("Publish.HardState", "1");
        config.addParam("Presence.FixedTupleID", "1");
        config.addParam("Presence.RequestContainedList.gzip", "0");
        config.addParam("XDMS.UTF8", "0");
        config.addParam("GUI.Avatars.Upload", "1");
        config.addParam("GUI.Avatars.Upload.XDMS", "1");

        config.addParam("Publish.PersonTuple.UseClassForSNS", "1");
        config.addParam("Publish.PersonTupleImpl.TzOffset", "1");

        config.addParam("Client.PresenceCache", "1");
        config.addParam("Client.Presence.Publish.AtStartup", "0");

        config.addParam("MediaDialog.SinglePerUser", "0");
        config.addParam("MMTel.MultipleCallsPerUser", "1");

        config.addParam("MediaDialog.RTPDemux", "1");
        config.addParam("MediaDialog.RTPDemux.Thread", "1");
        config.addParam("VideoFilter", "6");

		return config;
	}

}
