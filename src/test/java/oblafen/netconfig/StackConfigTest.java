/*
 * Runs config XML through ConfigXmlHandler with a namespace-aware SAX reader and checks the
 * StackConfig it builds. It covers trimmed text values, repeated network-config names kept in
 * order, flag elements, and the OpenMAX requirement with its incompatibility code. It also checks
 * that settings loaded by NetworkConfigLoader for a named network turn on gain control.
 */
package oblafen.netconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class StackConfigTest {

	private static StackConfig parse(String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		ConfigXmlHandler handler = new ConfigXmlHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		return handler.getConfig();
	}

	@Test
	public void configXmlFillsTheNamesAndSwitchesThatTheServicesRead() throws Exception {
		StackConfig config = parse("<config>"
				+ "<product-name> beammeto_summit </product-name>"
				+ "<network-config>Verizon External</network-config>"
				+ "<network-config>Stub</network-config>"
				+ "<svn-revision>1234</svn-revision>"
				+ "<probe-enabled/>"
				+ "<filetransfer-thumbs-disabled/>"
				+ "<filetransfer-enabled>false</filetransfer-enabled>"
				+ "<requires-openmax>0</requires-openmax>"
				+ "</config>");

		// The spaces around the product-name text are dropped.
		assertEquals("beammeto_summit", config.productName);
		// Each network-config element adds one name, in document order.
		assertEquals(Arrays.asList("Verizon External", "Stub"), config.names);
		assertEquals("1234", config.productRevision);
		assertTrue(config.probeEnabled);
		assertTrue(config.disableFtThumbnail);
		// A flag element counts by its presence; its text is ignored.
		assertTrue(config.fileTransferEnabled);
		// requires-openmax is read by its text value, unlike the flag elements, so 0 gives false.
		assertFalse(config.openMax);
		// The XML has no chat element, so chatEnabled keeps its default of false.
		assertFalse(config.chatEnabled);
	}

	@Test
	public void onlyAProductThatNeedsOpenMaxRejectsADeviceWithoutIt() throws Exception {
		StackConfig plain = parse("<config><requires-openmax>0</requires-openmax></config>");
		StackConfig openMax = parse("<config><requires-openmax>1</requires-openmax></config>");

		// -1 marks the product as compatible when OpenMAX is not required.
		assertEquals(-1, plain.getIncompatibilityCode());
		// The test device has no OpenMAX H.264 codec, so the product is refused with code 32.
		assertFalse(openMax.isOpenMaxDevice());
		assertEquals(32, openMax.getIncompatibilityCode());
	}

	@Test
	public void aNetworkWithGainControlOnHandsItOnToTheStack() throws Exception {
		StackConfig config = parse("<config><network-config>Verizon VoLTE Public IPv4</network-config></config>");
		NetworkConfig network = (NetworkConfig) NetworkConfigLoader.loadAllConfigs(config).get(0);

		// The service's configure and the client's init each take the settings before the stack gets them.
		network.getSettings();
		// The value is read from the second getSettings call, so a repeated call must still report
		// Wavein.agc as 1.
		assertEquals("1", network.getSettings().get("Wavein.agc"));
	}
}
