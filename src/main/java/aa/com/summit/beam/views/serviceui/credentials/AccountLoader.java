/*
 * Reads account presets from an XML file into a SettingGroupList. load parses the document,
 * parseNetworks turns each network element into a SettingGroup through parseNetwork, and
 * parseNetwork turns each user element inside it into Credentials through parseUser. Any failure,
 * from a missing file to a missing child tag, is printed, and load then returns null rather than a
 * partial list.
 */
package aa.com.summit.beam.views.serviceui.credentials;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AccountLoader {
    /**
     * Public and non-final, so callers can point load at another file before calling it.
     */
    public static String accountsPath;

    static {
        AccountLoader.accountsPath = "/sdcard/accounts.xml";
    }

    public static SettingGroupList load(final Context context) {
        SettingGroupList parseNetworks = null;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep the file from pulling in external entities
            try {
                // Refusing any DOCTYPE stops entity declarations outright; a parser that rejects
                // this feature throws, and the fallback then at least leaves entity references
                // unexpanded.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException ignored) {
                factory.setExpandEntityReferences(false);
            }
            final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            final InputSource inputSource = new InputSource();
            // The reader decodes with the platform default charset, and because a character stream
            // is passed, any encoding named in the XML declaration is not applied.
            final InputStreamReader in = new InputStreamReader(new FileInputStream(new File(AccountLoader.accountsPath)));
            inputSource.setCharacterStream(in);
            // getElementsByTagName searches all descendants, so network elements at any depth are
            // collected in document order.
            parseNetworks = parseNetworks(documentBuilder.parse(inputSource).getElementsByTagName("network"));
            in.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return parseNetworks;
    }

    private static Credentials parseUser(final Element element) {
        final Credentials credentials = new Credentials();
        // getAttribute returns an empty string rather than null when the attribute is absent.
        credentials.setImsUsername(element.getAttribute("ims_username"));
        // Each of these child tags is required: item(0) is null when the tag is missing,
        // getTextContent then throws, and the whole load fails. Descendant search means the first
        // match in document order wins.
        credentials.setAuthUser(((Element)element.getElementsByTagName("ims_auth_user").item(0)).getTextContent());
        credentials.setImsPassword(((Element)element.getElementsByTagName("ims_password").item(0)).getTextContent());
        credentials.setBitrate(((Element)element.getElementsByTagName("rcs_videoshare_bitrate").item(0)).getTextContent());
        credentials.setTransport(((Element)element.getElementsByTagName("settings_transport_type").item(0)).getTextContent());
        // parseBoolean gives true only for "true" in any letter case; other text gives false.
        credentials.setDisplayStats(Boolean.parseBoolean(((Element)element.getElementsByTagName("video_call_display_stats").item(0)).getTextContent()));
        return credentials;
    }

    private static SettingGroup parseNetwork(final Element element) {
        final SettingGroup group = new SettingGroup(element.getAttribute("name"));
        // Descendant search, so user elements nested deeper inside this network also count.
        final NodeList elementsByTagName = element.getElementsByTagName("user");
        for (int i = 0; i < elementsByTagName.getLength(); ++i) {
            group.getUsers().add(parseUser((Element)elementsByTagName.item(i)));
        }
        return group;
    }

    private static SettingGroupList parseNetworks(final NodeList list) {
        final SettingGroupList groupList = new SettingGroupList();
        for (int i = 0; i < list.getLength(); ++i) {
            groupList.getNetworks().add(parseNetwork((Element)list.item(i)));
        }
        return groupList;
    }
}
