/*
 * Holds the product's configuration as public fields and answers whether the current device can
 * run the product. getIncompatibilityCode combines the openMax field with a scan of the device's
 * codecs in isOpenMaxDevice, giving -1 for a usable device and 32 otherwise. The two static
 * helpers each read a single flag and treat a null config as false.
 */
package oblafen.netconfig;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * The product configuration. ConfigXmlHandler fills the first group of fields from the raw
 * resource config.xml (the names of the network configurations to offer and the feature switches);
 * the fields of the second group keep their defaults unless a caller sets them.
 */
public class StackConfig
{
    /** Failure code of an unsupported device, as StartupTask reports it. */
    private static final int INCOMPATIBLE_DEVICE = 32;

    /**
     * Final, so the list object is created once per instance and filled in place; code that loads
     * names adds to it rather than replacing it. It is a raw List, so entries come back as
     * unchecked Objects.
     */
    public final List names = new ArrayList();
    public String productName;
    /**
     * When true, getIncompatibilityCode requires an OMX H.264 codec on the device; when false the
     * codec scan never runs.
     */
    public boolean openMax;
    public boolean mockEnabled;
    public String productRevision;
    public boolean livecastVisible;
    public boolean livecastEnabled;
    public boolean gamVisible;
    public boolean gamEnabled;
    public boolean beamSearchEnabled;
    public boolean hdcallEnabled;
    public boolean videocallEnabled;
    public boolean chatEnabled;
    public boolean fileTransferEnabled;
    public boolean videoshareTestVisible;
    public boolean ignoreVersionServer;
    public boolean noVersionServer;
    public boolean allowEmptyCredentials;
    public boolean locationshareEnabled;
    public boolean locationpullEnabled;
    public boolean vcardshareEnabled;
    public boolean pagemodeChatEnabled;
    public boolean testMode;
    public boolean autoConfigEnabled;
    public boolean syncAdapterEnabled;
    public boolean videoShareEnabled;
    public boolean groupChatEnabled;
    public boolean socialPresenceEnabled;
    public boolean oneWayVideoAllowed;
    public boolean smsOverIpEnabled;
    public String syncAdapterType;
    public String syncAdapterName;
    public boolean disableLogs;
    public boolean disableFtThumbnail;
    public boolean multiCallEnabled;
    public boolean groupChatFileTransferEnabled;
    public boolean groupChatFileTransferHttpEnabled;
    public boolean contactListRcsFilterDisabled;
    public boolean androidShareDisabled;
    public boolean provisioningDemoAutoconfig;
    public boolean chatAlwaysEnabled;
    public boolean fileTransferInChatOnly;
    public boolean videoShareOutOfCallEnabled;
    public boolean fileTransferToMultiRecipientsEnabled;
    public boolean displayNameEnabled;
    public boolean coolVoiceEnabled;
    public boolean fileTransferResumeEnabled;
    public boolean smsEnabled;
    public boolean mmsEnabled;
    public boolean groupIntegrationEnabled;
    public boolean smsInvitationAlwaysOn;
    public boolean smsInvitationAlwaysHidden;
    public boolean calendarIntegrationEnabled;
    public boolean wifiCallingEnabled;
    public boolean wifiCallingSimulation;
    public boolean snasEnabled;
    public boolean socialNetworkIntegrationEnabled;
    public boolean detectMultiClient;
    public boolean videoShareRecordEnabled;
    public boolean voiceVideoTransitionDisabled;
    public boolean mergeCallEnabled;
    public boolean simplePresenceEnabled;
    public boolean changeColourThemeDisabled;
    public boolean doubleThemeEnabled;
    public boolean autoConfigOnWifiDisabled;
    public boolean hdcallIgnoreCaps;
    public boolean videocallIgnoreCaps;
    public boolean tasXdmsEnabled;
    public boolean extensionEnabled;
    public boolean voiceCallNativeIntegrationDisabled;
    public boolean gcmEnabled;
    public boolean inCallServicesDisabledByConfig;
    public boolean profileVcardEnabled;
    public boolean videoFloatingWindowEnabled;
    public boolean smsConvergedModeEnabled;
    public boolean securityDemoEnabled;
    public boolean showUsOnMapEnabled;
    public boolean statsEnabled;
    public boolean probeEnabled;
    public boolean callSettingsEnabled;
    public boolean roamingCheckEnabled;
    public boolean roamingDialogEnabled;
    public boolean nativePhoneMode;
    public boolean nfcEnabled;
    public boolean transferCallEnabled;
    public boolean conferencesEnabled;
    public boolean whiteboardEnabled;
    public boolean dropboxEnabled;
    public boolean nativeSipUriEnabled;
    public String autoconfigSmsSender;
    /**
     * Final like names: it starts empty and is filled in place, never reassigned.
     */
    public final List autoconfigUrls = new ArrayList();
    public boolean pinEnabled;
    public boolean blockDisabled;
    public boolean incomingCallDialogEnabled;
    public boolean messageStoreEnabled;
    public boolean chatToEmailEnabled;
    public boolean nabEnabled;
    public boolean px3RemoteControl;
    public boolean snapEnabled;
    public boolean videoConfEnabled;
    public boolean operatorRndEnabled;
    public boolean isRTTEnabled;
    public boolean callParkEnabled;

    public String name;
    public String brand;
    public String stackName;
    public String stackType;
    public String revision;
    public String buildVersion;
    public String configText;
    public String logRecipient;
    public String versionTag;
    public boolean presenceEnabled;
    public boolean calendarPresenceEnabled;
    public boolean clearImsUsername;
    public boolean videoDebugOptions;
    public boolean pushFallbackEnabled;
    public boolean provisionRequired;
    public boolean autoAnswerCalls;
    public boolean voiceCallAllowed;
    public boolean videoCallAllowed;
    public boolean useUriDisplayName;
    public boolean useDelayedDivertHandling;
    public boolean useContactCard;
    public boolean strictVersionCheck;
    public boolean socialIdentifiersEnabled;
    public boolean skipVersionCheck;
    public boolean skipSimCheck;
    public boolean showDebugMenu;
    public boolean serializeMessageEnabled;
    public boolean secondaryCallsEnabled;
    public boolean removeUnknownContacts;
    public boolean removeLocalCameraEnabled;
    public boolean presenceMappingEnabled;
    public boolean presenceDiscoveryConfigurable;
    public boolean pinRequired;
    public boolean openMaxBuild;
    public boolean omitServiceScheme;
    public boolean nativeCallLogDisabled;
    public boolean nabProviderEnabled;
    public boolean memoryWatchdogEnabled;
    public boolean matchSessionByUserPart;
    public boolean lookupByEmail;
    public boolean killOnSimChange;
    public boolean joynSupported;
    public boolean initialized;
    public boolean gamingApiEnabled;
    public boolean deviceOrientationExtEnabled;
    public boolean declineSameRemoteCall;
    public boolean debugEnabled;
    public boolean clearProvData;
    public boolean callFeedbackEnabled;
    public boolean beammetoEnabled;
    public boolean beamMeEnabled;
    public boolean autoRemoveRcsBuddies;
    public boolean autoEnableWifiCalling;
    public boolean asyncLicenseCheck;
    /**
     * deviceRestricted and autoKillEnabled are meant to be read through the null-tolerant static
     * helpers at the end of the class.
     */
    public boolean deviceRestricted;
    public boolean autoKillEnabled;

    /**
     * Leaves every boolean false and every string null; both lists start empty.
     */
    public StackConfig()
    {
    }

    /**
     * True when the device has an OpenMAX (hardware) H.264 codec.
     */
    public boolean isOpenMaxDevice()
    {
        // ALL_CODECS lists every codec the platform has, encoders and decoders alike, not only
        // those suited to regular playback. MediaCodecList(int) and getCodecInfos need API level
        // 21 or later.
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos)
        {
            // Only codecs whose component name starts with "OMX." count; a codec with any other
            // prefix is skipped even if it handles H.264.
            if (info.getName().startsWith("OMX."))
            {
                for (String type : info.getSupportedTypes())
                {
                    // video/avc is the MIME type of H.264, compared ignoring case. The first match
                    // returns at once, so later codecs are not examined; a device with no matching
                    // codec falls through to false.
                    if ("video/avc".equalsIgnoreCase(type))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * -1 when the device can run this product; the failure code otherwise (a product that needs
     * OpenMAX on a device without it).
     */
    public int getIncompatibilityCode()
    {
        // Short-circuits, so the codec scan only runs when openMax is set. For example, openMax
        // false gives -1 without touching MediaCodecList. openMax true on a device whose only
        // H.264 codecs lack the "OMX." prefix gives 32.
        if (openMax && !isOpenMaxDevice())
        {
            return INCOMPATIBLE_DEVICE;
        }
        // -1, not 0, is the "compatible" value, so callers must compare against -1.
        return -1;
    }

    /**
     * A null config counts as unrestricted.
     */
    public static boolean isDeviceRestricted(StackConfig config)
    {
        return config != null && config.deviceRestricted;
    }

    /**
     * A null config counts as auto-kill disabled.
     */
    public static boolean isAutoKillEnabled(StackConfig config)
    {
        return config != null && config.autoKillEnabled;
    }
}
