/*
 * Builds a StackConfig from an XML configuration document, acting as a SAX content handler. The
 * parser calls startElement, characters and endElement in document order. startElement empties the
 * shared text buffer, characters appends each chunk of character data to it, and endElement acts
 * on the element's local name. Elements that carry a value store their trimmed text. Switch
 * elements set a boolean to true just by being present, and elements with any other name change
 * nothing. One StackConfig instance is filled throughout, so getConfig gives complete results only
 * once parsing has ended.
 */
package oblafen.netconfig;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a lazy parser for simple XML documents.
 */
public class ConfigXmlHandler extends DefaultHandler
{
    /**
     * Created once per handler and filled in place by endElement. Nothing here resets it, so a
     * handler reused for a second document keeps the flags and names left by the first.
     */
    private final StackConfig config = new StackConfig();
    /**
     * Holds the character data received since the last startElement, or since the last explicit
     * clear in endElement. The 128 is only the starting capacity; the builder grows as needed.
     */
    private final StringBuilder text = new StringBuilder(128);

    public ConfigXmlHandler()
    {
    }

    /**
     * Returns the live object being filled, not a snapshot, so values read before the parse ends
     * may still change.
     */
    public StackConfig getConfig()
    {
        return config;
    }

    /**
     * Because the buffer is cleared at every start, a leaf element's text holds only its own
     * characters. At the end of an element with children, the buffer holds only what arrived after
     * the last child started, including that child's own text.
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
    {
        // collect the text of the new element from scratch
        text.setLength(0);
    }

    /**
     * Matching uses localName, so a namespace prefix on the tag does not affect it. Names up to
     * multi-call-enabled, plus autoconfig-url and block-disabled, are compared ignoring case; all
     * the others must match exactly. The first matching branch runs and no other.
     */
    @Override
    public void endElement(String uri, String localName, String name)
    {
        if ("network-config".equalsIgnoreCase(localName))
        {
            // Each network-config element passes its trimmed text to names.add, so a document with
            // several such elements contributes one call per element.
            config.names.add(text.toString().trim());
        }
        else if ("product-name".equalsIgnoreCase(localName))
        {
            // A later product-name element replaces the value from an earlier one because the
            // field is simply overwritten. trim removes surrounding spaces and line breaks.
            config.productName = text.toString().trim();
        }
        else if ("requires-openmax".equalsIgnoreCase(localName))
        {
            try
            {
                String val = text.toString().trim();
                if (val != null)
                {
                    // The text must be a base-10 integer: "1" or "12" gives true, while "0" or
                    // "-3" gives false. Text such as "yes", or an empty element, makes parseInt
                    // throw NumberFormatException. The catch below prints it, and openMax keeps
                    // whatever value it had.
                    config.openMax = Integer.parseInt(val) > 0;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if ("use-mock-classes".equalsIgnoreCase(localName))
        {
            // Switch elements like this one ignore their text entirely:
            // <use-mock-classes>false</use-mock-classes> still sets mockEnabled to true. This
            // handler never sets any such flag back to false.
            config.mockEnabled = true;
        }
        else if ("svn-revision".equalsIgnoreCase(localName))
        {
            // Stored as trimmed text with no check on its form.
            config.productRevision = text.toString().trim();
        }
        else if ("livecast-visible".equalsIgnoreCase(localName))
        {
            config.livecastVisible = true;
        }
        else if ("livecast-enabled".equalsIgnoreCase(localName))
        {
            config.livecastEnabled = true;
        }
        else if ("gam-visible".equalsIgnoreCase(localName))
        {
            config.gamVisible = true;
        }
        else if ("gam-enabled".equalsIgnoreCase(localName))
        {
            config.gamEnabled = true;
        }
        else if ("beam-search-enabled".equalsIgnoreCase(localName))
        {
            config.beamSearchEnabled = true;
        }
        else if ("hdcall-enabled".equalsIgnoreCase(localName))
        {
            config.hdcallEnabled = true;
        }
        else if ("videocall-enabled".equalsIgnoreCase(localName))
        {
            config.videocallEnabled = true;
        }
        else if ("chat-enabled".equalsIgnoreCase(localName))
        {
            config.chatEnabled = true;
        }
        else if ("filetransfer-enabled".equalsIgnoreCase(localName))
        {
            config.fileTransferEnabled = true;
        }
        else if ("videoshare-test-visible".equalsIgnoreCase(localName))
        {
            config.videoshareTestVisible = true;
        }
        else if ("ignore-version-server".equalsIgnoreCase(localName))
        {
            config.ignoreVersionServer = true;
        }
        else if ("no-version-server".equalsIgnoreCase(localName))
        {
            config.noVersionServer = true;
        }
        else if ("allow-empty-credentials".equalsIgnoreCase(localName))
        {
            config.allowEmptyCredentials = true;
        }
        else if ("locationshare-enabled".equalsIgnoreCase(localName))
        {
            config.locationshareEnabled = true;
        }
        else if ("locationpull-enabled".equalsIgnoreCase(localName))
        {
            config.locationpullEnabled = true;
        }
        else if ("vcardshare-enabled".equalsIgnoreCase(localName))
        {
            config.vcardshareEnabled = true;
        }
        else if ("pagemode-chat-enabled".equalsIgnoreCase(localName))
        {
            config.pagemodeChatEnabled = true;
        }
        else if ("test-mode-enabled".equalsIgnoreCase(localName))
        {
            config.testMode = true;
        }
        else if ("auto-config-enabled".equalsIgnoreCase(localName))
        {
            config.autoConfigEnabled = true;
        }
        else if ("sync-adapter-enabled".equalsIgnoreCase(localName))
        {
            config.syncAdapterEnabled = true;
        }
        else if ("video-share-enabled".equalsIgnoreCase(localName))
        {
            config.videoShareEnabled = true;
        }
        else if ("group-chat-enabled".equalsIgnoreCase(localName))
        {
            config.groupChatEnabled = true;
        }
        else if ("social-presence-enabled".equalsIgnoreCase(localName))
        {
            config.socialPresenceEnabled = true;
        }
        else if ("allow-one-way-video".equalsIgnoreCase(localName))
        {
            config.oneWayVideoAllowed = true;
        }
        else if ("sms-over-ip-enabled".equalsIgnoreCase(localName))
        {
            config.smsOverIpEnabled = true;
        }
        else if ("sync-adapter-type".equalsIgnoreCase(localName))
        {
            // Like sync-adapter-name below, this is stored as trimmed text. If the element is
            // absent, the field is left unchanged.
            config.syncAdapterType = text.toString().trim();
        }
        else if ("sync-adapter-name".equalsIgnoreCase(localName))
        {
            config.syncAdapterName = text.toString().trim();
        }
        else if ("disable-logs".equalsIgnoreCase(localName))
        {
            config.disableLogs = true;
        }
        else if ("filetransfer-thumbs-disabled".equalsIgnoreCase(localName))
        {
            config.disableFtThumbnail = true;
        }
        else if ("multi-call-enabled".equalsIgnoreCase(localName))
        {
            config.multiCallEnabled = true;
        }
        else if ("group-chat-file-transfer-enabled".equals(localName))
        {
            // From this element onward, names are compared with equals, so case matters:
            // Group-Chat-File-Transfer-Enabled would not match here and would change nothing.
            config.groupChatFileTransferEnabled = true;
        }
        else if ("group-chat-file-transfer-http-enabled".equals(localName))
        {
            config.groupChatFileTransferHttpEnabled = true;
        }
        else if ("contact-list-rcs-filter-disabled".equals(localName))
        {
        	config.contactListRcsFilterDisabled = true;
        }
        else if ("android-share-disabled".equals(localName))
        {
        	config.androidShareDisabled = true;
        }
        else if ("provisioning-demo-autoconfig".equals(localName))
        {
        	config.provisioningDemoAutoconfig = true;
        }
        else if ("chat-always-enabled".equals(localName))
        {
        	config.chatAlwaysEnabled = true;
        }
        else if ("file-transfer-in-chat-only".equals(localName))
        {
        	config.fileTransferInChatOnly = true;
        }
        else if ("video-share-out-of-call-enabled".equals(localName))
        {
        	config.videoShareOutOfCallEnabled = true;
        }
        else if ("file-transfer-to-multi-recipients-enabled".equals(localName))
        {
        	config.fileTransferToMultiRecipientsEnabled = true;
        }
        else if ("display-name-enabled".equals(localName))
        {
        	config.displayNameEnabled = true;
        }
        else if ("cool-voice-enabled".equals(localName))
        {
        	config.coolVoiceEnabled = true;
        }
        else if ("file-transfer-resume-enabled".equals(localName))
        {
        	config.fileTransferResumeEnabled = true;
        }
        else if ("sms-enabled".equals(localName))
        {
        	config.smsEnabled = true;
        }
        else if ("mms-enabled".equals(localName))
        {
        	config.mmsEnabled = true;
        }
        else if ("group-integration-enabled".equals(localName))
        {
        	config.groupIntegrationEnabled = true;
        }
        else if ("sms-invitation-always-on".equals(localName))
        {
        	config.smsInvitationAlwaysOn = true;
        }
        else if ("sms-invitation-always-hidden".equals(localName))
        {
        	config.smsInvitationAlwaysHidden = true;
        }
        else if ("calendar-integration-enabled".equals(localName))
        {
        	config.calendarIntegrationEnabled = true;
        }
        else if ("wifi-calling-enabled".equals(localName))
        {
        	config.wifiCallingEnabled = true;
        }
        else if ("wifi-calling-simulation".equals(localName))
        {
        	config.wifiCallingSimulation = true;
        }
        else if ("snas-enabled".equals(localName))
        {
        	config.snasEnabled = true;
        }
        else if ("social-network-integration-enabled".equals(localName))
        {
        	config.socialNetworkIntegrationEnabled = true;
        }
        else if ("multi-client-detection-enabled".equals(localName))
        {
        	// The tag and field names differ here: multi-client-detection-enabled sets
        	// detectMultiClient.
        	config.detectMultiClient = true;
        }
        else if ("video-share-record-enabled".equals(localName))
        {
        	config.videoShareRecordEnabled = true;
        }
        else if ("voice-video-transition-disabled".equals(localName))
        {
        	config.voiceVideoTransitionDisabled = true;
        }
        else if ("merge-call-enabled".equals(localName))
        {
        	config.mergeCallEnabled = true;
        }
        else if ("simple-presence-enabled".equals(localName))
        {
        	config.simplePresenceEnabled = true;
        }
        else if ("change-colour-theme-disabled".equals(localName))
        {
        	config.changeColourThemeDisabled = true;
        }
        else if ("double-theme-enabled".equals(localName))
        {
        	config.doubleThemeEnabled = true;
        }
        else if ("auto-config-on-wifi-disabled".equals(localName))
        {
        	config.autoConfigOnWifiDisabled = true;
        }
        else if ("hdcall-ignore-caps".equals(localName))
        {
        	config.hdcallIgnoreCaps = true;
        }
        else if ("videocall-ignore-caps".equals(localName))
        {
        	config.videocallIgnoreCaps = true;
        }
        else if ("tas-xdms-enabled".equals(localName))
        {
        	config.tasXdmsEnabled = true;
        }
        else if ("extension-enabled".equals(localName))
        {
        	config.extensionEnabled = true;
        }
        else if ("voice-call-native-integration-disabled".equals(localName))
        {
        	config.voiceCallNativeIntegrationDisabled = true;
        }
        else if ("gcm-enabled".equals(localName))
        {
        	config.gcmEnabled = true;
        }
        else if ("voip-incall-services-disabled".equals(localName))
        {
        	// The tag voip-incall-services-disabled maps to inCallServicesDisabledByConfig.
        	config.inCallServicesDisabledByConfig = true;
        }
        else if ("profile-vcard-enabled".equals(localName))
        {
        	config.profileVcardEnabled = true;
        }
        else if ("video-floating-window-enabled".equals(localName))
        {
        	config.videoFloatingWindowEnabled = true;
        }
        else if ("sms-converged-mode-enabled".equals(localName))
        {
        	config.smsConvergedModeEnabled = true;
        }
        else if ("security-demo-enabled".equals(localName))
        {
        	config.securityDemoEnabled = true;
        }
        else if ("show-us-on-map-enabled".equals(localName))
        {
        	config.showUsOnMapEnabled = true;
        }
        else if ("stat-enabled".equals(localName))
        {
        	// The tag stat-enabled sets statsEnabled.
        	config.statsEnabled = true;
        }
        else if ("probe-enabled".equals(localName))
        {
        	config.probeEnabled = true;
        }
        else if ("call-settings-enabled".equals(localName))
        {
            config.callSettingsEnabled = true;
        }
        else if ("roaming-check-enabled".equals(localName))
        {
            config.roamingCheckEnabled = true;
        }
        else if ("roaming-dialog-enabled".equals(localName))
        {
            config.roamingDialogEnabled = true;
        }
        else if ("native-phone-mode".equals(localName))
        {
            config.nativePhoneMode = true;
        }
        else if ("nfc-enabled".equals(localName))
        {
            config.nfcEnabled = true;
        }
        else if ("native-integration-enabled".equals(localName))
        {
            // ignored
        }
        else if ("transfer-call-enabled".equals(localName))
        {
            config.transferCallEnabled = true;
        }
        else if ("conferences-enabled".equals(localName))
        {
            config.conferencesEnabled = true;
        }
        else if ("whiteboard-enabled".equals(localName))
        {
            config.whiteboardEnabled = true;
        }
        else if ("dropbox-enabled".equals(localName))
        {
            config.dropboxEnabled = true;
        }
        else if ("native-addressbook-sipuri-enabled".equals(localName))
        {
            config.nativeSipUriEnabled = true;
        }
        else if ("autoconfig-sms-sender".equals(localName))
        {
            config.autoconfigSmsSender = text.toString().trim();
            // Clearing after reading keeps this value out of any enclosing element's text. For
            // <x><autoconfig-sms-sender>S</autoconfig-sms-sender></x>, the buffer at x's end is
            // empty; without the clear it would still hold "S".
            text.setLength(0);
        }
        else if ("autoconfig-url".equalsIgnoreCase(localName))
        {
            // Matched ignoring case and added once per element, so a document may list several
            // URLs. The buffer is then cleared for the same reason as the sender above.
            config.autoconfigUrls.add(text.toString().trim());
            text.setLength(0);
        }
        else if ("pin-enabled".equals(localName))
        {
            config.pinEnabled = true;
        }
        else if ("block-disabled".equalsIgnoreCase(localName))
        {
            // Compared ignoring case, although the branches around it match exactly.
            config.blockDisabled = true;
        }
        else if ("incoming-call-dialog-enabled".equals(localName))
        {
            config.incomingCallDialogEnabled = true;
        }
        else if ("message-store-enabled".equals(localName))
        {
            config.messageStoreEnabled = true;
        }
        else if ("chat-to-email-enabled".equals(localName))
        {
            config.chatToEmailEnabled = true;
        }
        else if ("nab-enabled".equals(localName))
        {
            config.nabEnabled = true;
        }
        else if ("px3-remote-control".equals(localName))
        {
            config.px3RemoteControl = true;
        }
        else if ("snap-enabled".equals(localName))
        {
            config.snapEnabled = true;
        }
        else if ("video-conf-enabled".equals(localName))
        {
            config.videoConfEnabled = true;
        }
        else if ("verizon-rnd-enabled".equals(localName))
        {
            config.operatorRndEnabled = true;
        }
        else if ("rtt-enabled".equals(localName))
        {
            config.isRTTEnabled = true;
        }
        else if ("call-park-enabled".equals(localName))
        {
            config.callParkEnabled = true;
        }
        else if ("show-debug-menu".equals(localName))
        {
            config.showDebugMenu = true;
        }
        
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // A SAX parser may split one element's text across several calls, so chunks are appended;
        // replacing would keep only the last piece. start and length mark the valid slice of ch,
        // which the parser may reuse afterwards.
        text.append(ch, start, length);
    }
}
