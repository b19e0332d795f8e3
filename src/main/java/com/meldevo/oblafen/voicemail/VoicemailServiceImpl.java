package com.meldevo.oblafen.voicemail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.chat.RcsMessagingService;
import oblafen.events.EventSubscription;
import oblafen.im.IMManager;
import oblafen.snas.SnasApi;
import oblafen.voicemail.TransferProgressListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voicemail service
 */
public class VoicemailServiceImpl extends InternalService implements VoicemailService
{
    /**
     *
     * URI used to post/send items to facebook
     */
    public static final String FACEBOOK_URI = "sip:facebook@domain.com";

    /**
     *
     * URI used to post/send items to twitter
     */
    public static final String TWITTER_URI = "sip:twitter@domain.com";

    /**
     * Media type, audio only media
     */
    public static final int MEDIA_TYPE_AUDIO = 1;

    /**
     * Media types, video only media
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Media types, audio and video combined media
     */
    public static final int MEDIA_TYPE_AUDIO_VIDEO = 3;

    /**
     * Name of the inbox folder
     */
    public static final String INBOX = "inbox";

    /**
     * Name of the outbox folder
     */
    public static final String OUTBOX = "outbox";

    private static final String HEADER_INTENDED_IDENTITY = "X-3GPP-Intended-Identity";

    private static final int MAX_LOCAL_VIDEO_FILES = 5;

    /**
     * Name of the header to send stream URL of the livecast
     */
    public static final String HEADER_VIDEOCAST_STREAM = "X-Videocast-Stream-Url";

    /**
     * Name of the header to send title of the livecast
     */
    public static final String HEADER_VIDEOCAST_TITLE = "X-Videocast-Title";

    private final ArrayList listeners = new ArrayList(3);

    ArrayList inbox;
    private ArrayList outbox;

    private BuddyListServiceImpl buddyListService;
    private SnasApi snasService;

    IMManager imService;

    private static final int THUMB_WIDTH = 109;
    private static final int THUMB_HEIGHT = 81;

    private OblafenClientImpl getOblafenClient()
    {
        return (OblafenClientImpl) oblafenClient;
    }

    /**
     * This method returns the String name of the service
     *
     * @return the service name
     */
    @Override
    public String getName()
    {
        return "voicemail";
    }

    /**
     * Creates new instance of the VoicemailServiceImpl
     *
     * @param client the parent client for this service
     */
    public VoicemailServiceImpl(OblafenClientImpl client)
    {
        super(client);
    }

    @Override
    public void onInit(OblafenClient client) throws OblafenException
    {
        imService = (IMManager) client.getService("im");
        buddyListService = (BuddyListServiceImpl) client.getService("buddylist");
        snasService = (SnasApi) client.getService("snas");
        // Old local video files are trimmed at init; an IOException is printed and init still
        // succeeds.
        try {
            cleanUpLocalFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProvisioned()
    {
    }

    private void appendBaseUrl(StringBuilder builder)
    {
        String baseUrl = getOblafenClient().getSettings("oblafen_voicemail");
        builder.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            builder.append('/');
        }
    }

    private void appendVideocastBaseUrl(StringBuilder builder)
    {
        String baseUrl = getOblafenClient().getSettings("oblafen_videocast");
        builder.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            builder.append('/');
        }
    }

    /**
     * Create a new voicemail entry
     *
     * @param to      the recipient voicemail box address
     * @param av_flag MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO or MEDIA_TYPE_AUDIO_VIDEO
     * @return the voicemail item
     */
    @Override
    @SneakyThrows
    public Voicemail create(String to, int av_flag)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("create?to=");
        builder.append(URLEncoder.encode(to));
        builder.append("&av_flag=");
        builder.append(av_flag);
        String url = builder.toString();

        Log.logMessage("VoicemailServiceCarrier: create: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] response = doGet(client, url);

        Log.logMessage("VoicemailServiceCarrier: create: response: ", new String(response));

        try {
            JSONObject json = new JSONObject(new String(response));
            Voicemail voicemail = parseVoicemail(json);
            // The server response's from/to address is overwritten with the requested recipient.
            voicemail.address = to;
            return voicemail;
        }
        catch (JSONException e) {
            Log.logException(e, "VoicemailServiceCarrier: create: failed to parse json");
            throw new IOException("Failed to voicemail");
        }
    }

    /**
     * Checks if Livecast is enabled. If it's enabled will return true, otherwise false.
     *
     * @return true or false.
     */
    public boolean isVideoCastEnabled()
    {
        // Videocast counts as enabled when the oblafen_videocast setting exists at all, even if it
        // is empty.
        return getOblafenClient().getSettings("oblafen_videocast") != null;
    }

    /**
     * Creates the videocast entity for the logged in user.
     *
     * @return the Videocast object to track the current session
     */
    @Override
    @SneakyThrows
    public Videocast createVideoCast(String title, boolean livecast)
    {
        Buddy myself = buddyListService.getMyself();
        String displayName = IdentityUtils.getDisplayName(myself, null, getOblafenClient().getUnknownContactName());

        StringBuilder builder = new StringBuilder();
        appendVideocastBaseUrl(builder);
        builder.append("create?sender=");
        builder.append(URLEncoder.encode(displayName));
        // The avatar parameter is left out when the user has no avatar URL; the display name falls
        // back to the client's unknown-contact name.
        if (myself.avatarURL != null) {
            builder.append("&avatar=");
            builder.append(URLEncoder.encode(myself.avatarURL));
        }
        String url = builder.toString();
        Log.logMessage("VoicemailServiceCarrier: createVideoCast: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] response = doGet(client, url);

        Log.logMessage("VoicemailServiceCarrier: createVideoCast: response: ", new String(response));

        try {
            JSONObject json = new JSONObject(new String(response));
            Videocast videocast = parseVideocast(json);
            videocast.livecast = livecast;
            videocast.title = title;
            return videocast;
        }
        catch (JSONException e) {
            Log.logException(e, "VoicemailServiceCarrier: createVideoCast: failed to parse JSON");
            throw new IOException("Failed to parse videocast");
        }
    }

    /**
     * Sends videocast entity via im to the specified recipients.
     *
     * @param toList    list of recipient URIs for the videocast alert
     * @param videocast the videocast object
     */
    @Override
    public void sendVideocast(List toList, Videocast videocast)
    {
        Log.logMessage("VoicemailServiceCarrier: sendVideocast: link=", videocast.link);
        Log.logMessage("VoicemailServiceCarrier: sendVideocast: list size=", toList.size());
        // The message text is the intro plus the link; linkData uses the platform default charset.
        String intro = videocast.title != null ? "Watch my live videocast: " + videocast.title + " " : "Watch my live videocast: ";
        String msg = intro + videocast.link;
        byte[] linkData = msg.getBytes();

        Map headers = new HashMap();
        headers.put(HEADER_VIDEOCAST_STREAM, videocast.streamUrl);
        if (videocast.title != null) {
            headers.put(HEADER_VIDEOCAST_TITLE, videocast.title);
        }

        // Post this livecast to own feeds or send it to each recipient
        Iterator i = toList.iterator();
        while (i.hasNext()) {
            String uri = (String) i.next();
            if (FACEBOOK_URI.equals(uri)) {
                Log.logMessage("VoicemailServiceCarrier: sendingVideoCast to my facebook, uri=", uri);
                // The feed ids 0 and 2 passed to postToMyFeed are kept as the code passes them;
                // these pseudo-recipients never get an IM.
                snasService.postToMyFeed(0, msg);
            }
            else if (TWITTER_URI.equals(uri)) {
                Log.logMessage("VoicemailServiceCarrier: sendingVideoCast to my twitter, uri=", uri);
                snasService.postToMyFeed(2, msg);
            }
            else {
                try {
                    // Find out if GTalk or Facebook is used by the recipient
                    // If yes then schedule a deferred task in addition to the IM
                    Buddy recipient = buddyListService.getBuddy(uri, false, false);

                    Log.logMessage("VoicemailServiceCarrier: sendVideocast to uri=", uri, ", buddy=", recipient);

                    if (recipient != null) {
                        // Index 0 of snsMask is checked for Facebook and index 1 for GTalk; only
                        // the value 2 schedules the deferred send.
                        boolean sendToFacebook = recipient.snsMask[0] == 2;
                        boolean sendToGTalk = recipient.snsMask[1] == 2;

                        if (sendToFacebook || sendToGTalk) {
                            // Create task that runs after a delay
                            SendMessageDeferredTask sendMessageDeferredTask = new SendMessageDeferredTask(this);
                            sendMessageDeferredTask.uri = uri;
                            sendMessageDeferredTask.linkData = linkData;
                            sendMessageDeferredTask.sendToFacebook = sendToFacebook;
                            sendMessageDeferredTask.sendToGTalk = sendToGTalk;
                            // The deferred task starts LIVECAST_INVITE_SNS_DELAY ms (3000) later.
                            // The IM below is sent right away whether or not the task is
                            // scheduled.
                            TaskScheduler.schedule(sendMessageDeferredTask, 0, LIVECAST_INVITE_SNS_DELAY);
                        }
                    }
                    RcsMessagingService chatService = (RcsMessagingService) getOblafenClient().getService("chat");
                    chatService.sendMessage(uri, msg);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.logException(e, "VoicemailServiceCarrier: sendVideocast: failed to send IM");
                }
            }
        }

        // Presence is only published for live casts; an empty title keeps the current tag line,
        // while the livecast URL is always overwritten.
        if (videocast.livecast) {
            // Update tagline and publish presence
            Buddy myself = buddyListService.getMyself();
            if (videocast.title != null && videocast.title.length() > 0) {
                myself.tagLine = videocast.title;
            }
            myself.livecastURL = videocast.streamUrl;
            try {
                buddyListService.publishMyPresence();
            }
            catch (Exception e) {
                Log.logException(e, "VoicemailServiceCarrier: failed to publish");
            }
        }
    }

    /**
     * Get cached local instance of the inbox or outbox folder
     *
     * @param folder the folder type, 0 for the inbox or 1 for the outbox
     * @return the cached folder
     */
    @Override
    public synchronized ArrayList getFolder(int folder)
    {
        switch (folder) {
            case 0: {
                return inbox;
            }
            case 1: {
                return outbox;
            }
        }
        return null;
    }

    /**
     * Download inbox or outbox folder and cache it locally.
     * This method will cause the local voicemail client to fetch data from the server and cache it locally.
     * Note: this is an expensive operation and should not be performed on the main thread.
     *
     * @param folder the folder type, 0 for the inbox or 1 for the outbox
     * @return the cached folder
     */
    @Override
    public synchronized ArrayList downloadFolder(int folder)
    {
        switch (folder) {
            case 0: {
                inbox = getBox(INBOX, -1);
                return inbox;
            }
            case 1: {
                outbox = getBox(OUTBOX, -1);
                return outbox;
            }
        }
        return null;
    }

    @SneakyThrows
    final ArrayList getBox(String folder, long since)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append(folder);
        // A since value of 0 or below leaves out the query parameter; downloadFolder always passes
        // -1, so it fetches the whole folder.
        if (since > 0) {
            builder.append("?since=");
            builder.append(since);
        }
        String url = builder.toString();

        Log.logMessage("VoicemailServiceCarrier: getBox: url=", url);

        byte[] response = doGet(new DefaultHttpClient(), url);
        // A 204 yields a null folder, which downloadFolder stores as the cache, the same as never
        // downloaded.
        if (response == null) {
            return null;
        }
        Log.logMessage("VoicemailServiceCarrier: getBox: response: " + new String(response));

        try {
            JSONArray array = new JSONArray(new String(response));
            int size = array.length();
            ArrayList items = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                JSONObject json = array.getJSONObject(i);
                items.add(parseVoicemail(json));
            }
            return items;
        }
        catch (JSONException e) {
            throw new IOException("Failed to parse JSON");
        }
    }

    /**
     * Send voicemail to the recipient (as defined by the voicemail object's 'to' field) and starts transcoding.
     * Note: make sure that the audio or video file has been uploaded before calling this method.
     * This method will ask the server to transcode the audio or video and deliver it to the recipient(s).
     * Note: this is an expensive operation and should not be performed on the main thread.
     *
     * @param voicemail the voicemail item
     */
    @Override
    public void sendAndTranscode(Voicemail voicemail)
    {
        // The cached outbox is filled first and the new item is put at index 0, so the newest
        // message appears on top right away. The lock is released before the network calls so
        // other synchronized reads are not blocked during transcoding.
        synchronized (this) {
            if (outbox == null) {
                // make sure outbox is initialized
                outbox = downloadFolder(1);
                if (outbox == null) {
                    outbox = new ArrayList();
                }
            }
            voicemail.outgoing = true;
            voicemail.created = System.currentTimeMillis();
            voicemail.hasAudio = true;
            voicemail.hasVideo = true;
            outbox.add(0, voicemail);
        }

        // Send:
        transcode(voicemail);

        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("update?id=");
        builder.append(voicemail.id);
        if (voicemail.duration > 0) {
            builder.append("&duration=");
            builder.append(voicemail.duration);
        }
        if (voicemail.description != null) {
            builder.append("&description=");
            builder.append(URLEncoder.encode(voicemail.description));
        }
        builder.append("&send=1");

        String url = builder.toString();

        Log.logMessage("VoicemailServiceCarrier: update: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        doGet(client, url);

        // The whole outbox cache is dropped after sending, so the next getFolder(1) returns null
        // until downloadFolder is called again.
        synchronized (this) {
            outbox = null;
        }
    }

    /**
     * Send the email link for the specified video to the specified email address
     * Note: this is an expensive operation and should not be performed on the main thread
     *
     * @param voicemail the voicemail entry
     * @param emailTo   the recipient email
     * @param fromName  the human friendly name to be used as the sender.
     */
    @Override
    public synchronized void sendEmailLink(Voicemail voicemail, String fromName, String emailTo)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("send_email?id=");
        builder.append(voicemail.id);
        builder.append("&from_name=");
        builder.append(URLEncoder.encode(fromName));
        builder.append("&to=");
        builder.append(URLEncoder.encode(emailTo));
        String url = builder.toString();
        Log.logMessage("VoicemailServiceCarrier: sendEmailLink: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        doGet(client, url);
    }

    /**
     * Send the voicemail to the recipient (as defined by the voicemail object's 'to' field).
     * Note: make sure that the audio or video file has been uploaded before calling this method.
     * This method will ask the server to deliver it to the recipient(s).
     * Note: this is an expensive operation and should not be performed on the main thread.
     *
     * @param voicemail the voicemail item
     */
    @Override
    public synchronized void send(Voicemail voicemail)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("update?id=");
        builder.append(voicemail.id);
        if (voicemail.duration > 0) {
            builder.append("&duration=");
            builder.append(voicemail.duration);
        }
        if (voicemail.description != null) {
            builder.append("&description=");
            builder.append(URLEncoder.encode(voicemail.description));
        }
        builder.append("&send=1");

        String url = builder.toString();

        Log.logMessage("VoicemailServiceCarrier: update: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] response = doGet(client, url);

        // Cleared before the response is logged; a null (204) response is logged as null.
        outbox = null;
        Log.logMessage("VoicemailServiceCarrier: update: response: ", response == null ? null : new String(response));
    }

    /**
     * Mark the voicemail item as read.
     *
     * @param voicemail the voicemail that is already read on this device
     */
    @Override
    public void markAsRead(Voicemail voicemail)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("mark?id=");
        builder.append(voicemail.id);
        String url = builder.toString();
        Log.logMessage("VoicemailServiceCarrier: markAsRead: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] response = doGet(client, url);
        Log.logMessage("VoicemailServiceCarrier: markAsRead: response: ", response == null ? null : new String(response));

        voicemail.wasRead = true;
        if (inbox != null) {
            Iterator i = inbox.iterator();
            while (i.hasNext()) {
                Voicemail voicemailInCache = (Voicemail) i.next();
                // Matched by id so that a caller's copy still updates the cached item. This runs
                // without the lock, unlike the other inbox readers.
                if (voicemailInCache.id == voicemail.id) {
                    voicemailInCache.wasRead = true;
                    break;
                }
            }
        }
    }

    private void transcode(Voicemail voicemail)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("videos/transcode.php?id=");
        builder.append(voicemail.id);
        String url = builder.toString();
        Log.logMessage("VoicemailServiceCarrier: transcode: url=", url);

        byte[] response = doGet(new DefaultHttpClient(), url);
        if (response != null) {
            Log.logMessage("VoicemailServiceCarrier: transcode: response: ", new String(response));
        }
    }

    /**
     * Removes items from the local caches only, with no server call; routing uses each item's
     * outgoing flag, and remove() relies on Voicemail equality.
     */
    public synchronized void removeWithoutDeleting(List voicemails)
    {
        Iterator i = voicemails.iterator();
        while (i.hasNext()) {
            Voicemail voicemail = (Voicemail) i.next();
            if (voicemail.outgoing) {
                if (outbox != null) {
                    outbox.remove(voicemail);
                }
            }
            else {
                if (inbox != null) {
                    inbox.remove(voicemail);
                }
            }
        }
    }

    /**
     * Delete the voicemail items from the inbox or outbox.
     * Note: this is an expensive operation and should not be performed on the main thread
     *
     * @param voicemails the list of Voicemail to delete
     */
    @Override
    public synchronized void delete(List voicemails)
    {
        Iterator i = voicemails.iterator();
        while (i.hasNext()) {
            Voicemail voicemail = (Voicemail) i.next();
            delete(voicemail);
        }
    }

    /**
     * Delete a given item from the user's outbox or inbox.
     * Note: this is an expensive operation and should not be performed on the main thread.
     *
     * @param voicemail the Voicemail object to delete
     */
    @Override
    public void delete(Voicemail voicemail)
    {
        StringBuilder builder = new StringBuilder();
        appendBaseUrl(builder);
        builder.append("delete?id=");
        builder.append(voicemail.id);
        String url = builder.toString();

        Log.logMessage("VoicemailServiceCarrier: delete: url=", url);

        DefaultHttpClient client = new DefaultHttpClient();
        byte[] response = doGet(client, url);

        Log.logMessage("VoicemailServiceCarrier: delete: response: ", response == null ? null : new String(response));

        // The local cache is looked up by id, not by reference, so a copy of the item with the
        // same id is still removed. This method is not synchronized on its own; it only holds the
        // lock when called from delete(List).
        Voicemail cachedVoicemail = getVoicemail(voicemail.id);
        if (cachedVoicemail != null) {
            if (cachedVoicemail.outgoing) {
                outbox.remove(cachedVoicemail);
            }
            else {
                inbox.remove(cachedVoicemail);
            }
        }

        // The local mail_ video file is removed even when the item was not in any cached folder.
        String localFile = getLocalVideoFile(voicemail);
        File f = new File(localFile);
        boolean isDeleted = false;
        if (f.exists()) {
            isDeleted = f.delete();
        }
        Log.logMessage("VoicemailServiceCarrier: delete: localFile=", localFile, ", isDeleted=", isDeleted);
    }

    @SneakyThrows
    private byte[] doGet(DefaultHttpClient client, String url)
    {
        String intendedUri = buddyListService.getMyself().getUri();
        HttpGet request = new HttpGet(url);
        // Every request carries the signed-in user's URI in this header, so getMyself() must
        // return a buddy before any request is made.
        request.addHeader(HEADER_INTENDED_IDENTITY, intendedUri);

        HttpResponse response = client.execute(request);
        Log.logMessage("VoicemailServiceCarrier: response: ", response.getStatusLine().toString());
        int code = response.getStatusLine().getStatusCode();
        // A 204 yields null rather than an empty array. create and createVideoCast throw on null;
        // the other callers check for it.
        if (code == 204) {
            return null;
        }
        // Any status outside 2xx becomes an IOException, rethrown unchecked through @SneakyThrows,
        // so callers without a try block propagate it.
        if (code < 200 || code > 299) {
            throw new IOException("Failed to get " + url + ", response code=" + code);
        }
        HttpEntity entity = response.getEntity();
        InputStream in = entity.getContent();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int num = 0;
        // num starts at 0 so the loop body runs at least once; it ends when read returns -1, and
        // zero-length reads are skipped.
        while (num > -1) {
            num = in.read(buf);
            if (num > 0) {
                out.write(buf, 0, num);
            }
        }
        return out.toByteArray();
    }

    /**
     * Get the number of unread voicemail items
     *
     * @return the number of items
     */
    @Override
    public synchronized int getUnreadMailCount()
    {
        int unreadMailCount = 0;
        if (inbox != null) {
            Iterator i = inbox.iterator();
            while (i.hasNext()) {
                Voicemail voicemail = (Voicemail) i.next();
                if (voicemail.wasRead) {
                    continue;
                }
                unreadMailCount++;
            }
        }
        return unreadMailCount;
    }

    /**
     * Get a single cached voicemail item by id
     *
     * @param id id of the voicemail item
     * @return the voicemail item or null if not found
     */
    @Override
    public Voicemail getVoicemail(int id)
    {
        if (inbox != null) {
            Iterator i = inbox.iterator();
            while (i.hasNext()) {
                Voicemail voicemail = (Voicemail) i.next();
                if (voicemail.id == id) {
                    return voicemail;
                }
            }
        }
        if (outbox != null) {
            Iterator i = outbox.iterator();
            while (i.hasNext()) {
                Voicemail voicemail = (Voicemail) i.next();
                if (voicemail.id == id) {
                    return voicemail;
                }
            }
        }
        return null;
    }

    private static Videocast parseVideocast(JSONObject json) throws JSONException
    {
        Videocast videocast = new Videocast();
        // Both keys are required; a missing one throws JSONException, which createVideoCast turns
        // into an IOException.
        videocast.streamUrl = json.getString("streamUrl");
        videocast.link = json.getString("link");
        return videocast;
    }

    private static Voicemail parseVoicemail(JSONObject object) throws JSONException
    {
        Voicemail voicemail = new Voicemail();
        voicemail.id = object.getInt("id");
        if (object.has("streamUrl")) {
            voicemail.streamUrl = object.getString("streamUrl");
        }
        if (object.has("httpUrl")) {
            voicemail.httpUrl = object.getString("httpUrl");
        }
        // When both from and to are present, to is read second, so the item ends up outgoing with
        // the to address.
        if (object.has("from")) {
            voicemail.address = object.getString("from");
            voicemail.outgoing = false;
        }
        if (object.has("to")) {
            voicemail.address = object.getString("to");
            voicemail.outgoing = true;
        }
        // Only the value 1 counts as read; any other integer leaves wasRead false.
        if (object.has("was_read")) {
            voicemail.wasRead = object.getInt("was_read") == 1;
        }
        if (object.has("created")) {
            // The server's created value is in seconds; it is stored in milliseconds, so
            // 1700000000 becomes 1700000000000, matching System.currentTimeMillis() used in
            // sendAndTranscode.
            voicemail.created = object.getLong("created") * 1000;
        }
        if (object.has("duration")) {
            voicemail.duration = object.getInt("duration");
        }
        if (object.has("description")) {
            voicemail.description = object.getString("description");
        }
        if (object.has("thumb")) {
            voicemail.thumbUrl = object.getString("thumb");
        }

        if (object.has("media")) {
            JSONObject media = object.getJSONObject("media");
            // When a media object is present, both audio and video keys are required; a missing
            // key throws JSONException.
            voicemail.hasAudio = media.getInt("audio") == 1;
            voicemail.hasVideo = media.getInt("video") == 1;
        }
        return voicemail;
    }

    private String getThumbLocalFile(Voicemail voicemail)
    {
        String folder = getServiceExternalStorageFolder(true);
        StringBuilder sb = new StringBuilder(30);
        sb.append(folder);
        sb.append("thumb_");
        sb.append(voicemail.id);
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * Download thumnail for the video. This call can potentially take some time.
     *
     * @param voicemail the voicemail item for which to download the thumnail
     * @return the thumnail bitmap of the video
     */
    @Override
    public Bitmap downloadThumb(Voicemail voicemail)
    {
        if (voicemail.thumbUrl == null) {
            return null;
        }
        String localFilePath = getThumbLocalFile(voicemail);
        File localFile = new File(localFilePath);
        boolean exists = localFile.exists();
        byte[] imageData;
        Log.logMessage("VoicemailServiceCarrier: downloadThumb: thumbUrl=", voicemail.thumbUrl,
                ", local cache exists: ", exists);
        // A cached thumb_ file is used as is; it is never checked against thumbUrl again.
        if (exists) {
            // read from file
            imageData = readFile(localFile);
        }
        else {
            // read from network
            imageData = doGet(new DefaultHttpClient(), voicemail.thumbUrl);
            // The thumbnail is cached before decoding, so bytes that fail to decode are still
            // stored and return null on every later call.
            saveFile(localFile, imageData);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap == null) {
            return null;
        }
        // The output is always scaled to 109x81 with filtering off, whatever the source aspect
        // ratio.
        return Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, false);
    }

    @SneakyThrows
    private byte[] readFile(File localFile)
    {
        FileInputStream localStream = new FileInputStream(localFile);
        byte[] buff = new byte[1024];

        // The buffer size is taken from the file length, cast to int.
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream((int) localFile.length());
        int read = -1;
        do {
            read = localStream.read(buff);
            if (read > 0) {
                imageStream.write(buff, 0, read);
            }
        }
        while (read > -1);

        localStream.close();
        return imageStream.toByteArray();
    }

    @SneakyThrows
    private void saveFile(File localFile, byte[] imageData)
    {
        if (imageData != null) {
            localFile.createNewFile();
            FileOutputStream f = new FileOutputStream(localFile);
            f.write(imageData);
            f.flush();
            f.close();
        }
    }

    /**
     * Get the local file path to store or retrieve the downloaded video file for this voicemail
     *
     * @param voicemail the voicemail
     * @return the file path of the video file
     */
    @Override
    public String getLocalVideoFile(Voicemail voicemail)
    {
        String folder = getServiceExternalStorageFolder(true);
        StringBuilder sb = new StringBuilder(30);
        sb.append(folder);
        sb.append("mail_");
        sb.append(voicemail.id);
        sb.append(".3gp");
        return sb.toString();
    }

    private String getTmpFile(Voicemail voicemail)
    {
        String folder = getServiceExternalStorageFolder(true);
        StringBuilder sb = new StringBuilder(30);
        sb.append(folder);
        sb.append("tmp_");
        sb.append(voicemail.id);
        sb.append(".3gp");
        return sb.toString();
    }

    private void cleanUpLocalFiles() throws IOException
    {
        String folder = getServiceExternalStorageFolder(false);
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            // no files to delete
            return;
        }
        String[] files = folderFile.list();
        ArrayList mails = new ArrayList();
        // File.list() returns null when the path is not a readable directory; that case is treated
        // as having no files.
        if (files != null) {
            for (String file : files) {
                if (file.startsWith("mail_")) {
                    mails.add(file);
                }
            }
        }
        int filesCount = mails.size();
        Log.logMessage("VoicemailServiceImpls: cleanUpLocalFiles: mailCount=", filesCount);
        // Only mail_ files are counted; thumb_ and tmp_ files are never removed here. Files from
        // index MAX_LOCAL_VIDEO_FILES onward in the sorted order are deleted, so with 8 files the
        // last 3 in FileComparator order go.
        if (filesCount > MAX_LOCAL_VIDEO_FILES) {
            // delete the mail_ files beyond the kept ones
            try {
                // If sorting throws, the error is swallowed and deletion still runs over the
                // unsorted list order returned by File.list().
                Collections.sort(mails, new FileComparator(folder));
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            for (int i = MAX_LOCAL_VIDEO_FILES; i < filesCount; i++) {
                String path = folder + mails.get(i);
                boolean deleted = new File(path).delete();
                Log.logMessage("VoicemailServiceImpls: cleanUpLocalFiles: file: ", path, ", deleted=", deleted);
            }
        }
    }


    /**
     * Called by the app from a background thread to download a video with audio from the server
     *
     * @param voicemail the voicemail item to download
     */
    @Override
    @SneakyThrows
    public void downloadVideoFile(Voicemail voicemail, TransferProgressListener listener)
    {
        String localFile = getLocalVideoFile(voicemail);
        File f = new File(localFile);
        // Any existing mail_ file counts as a finished download; completion is reported without
        // contacting the server.
        if (f.exists()) {
            // file already exists save time
            listener.onTransferComplete(localFile);
            return;
        }
        String tmpFile = getTmpFile(voicemail);

        DefaultHttpClient client = new DefaultHttpClient();
        String intendedUri = buddyListService.getMyself().getUri();
        HttpGet request = new HttpGet(voicemail.httpUrl);
        request.addHeader(HEADER_INTENDED_IDENTITY, intendedUri);

        HttpResponse response = client.execute(request);
        Log.logMessage("VoicemailServiceCarrier: downloadVideoFile: response: ", response.getStatusLine().toString());
        int code = response.getStatusLine().getStatusCode();
        // A 204 returns without calling the listener at all, neither progress nor completion.
        if (code == 204) {
            return;
        }
        if (code < 200 || code > 299) {
            throw new IOException("Failed to get " + voicemail.streamUrl + ", response code=" + code);
        }

        Header lengthHeader = response.getFirstHeader("Content-Length");
        long totalLength = -1;
        if (lengthHeader != null) {
            // The header is parsed as an int and widened, so a length above Integer.MAX_VALUE
            // throws NumberFormatException instead of being reported; when the header is absent
            // the listener receives -1 as total length.
            totalLength = Integer.parseInt(lengthHeader.getValue());
        }

        HttpEntity entity = response.getEntity();
        InputStream in = entity.getContent();
        // The body goes to the tmp_ file first and is renamed onto the mail_ file only after a
        // full read, so an interrupted download never leaves a partial mail_ file that the
        // exists() shortcut above would later treat as complete.
        OutputStream out = new FileOutputStream(tmpFile);
        byte[] buf = new byte[1024 * 5];
        int num = 0;
        long totalTransferred = 0;
        // Loop runs once more after end of stream: the final read returns -1, so totalTransferred
        // drops by one and the listener sees that last, lower value before completion. Progress
        // callbacks fire on every read, including zero-byte ones.
        while (num > -1) {
            num = in.read(buf);
            if (num > 0) {
                out.write(buf, 0, num);
            }
            totalTransferred += num;
            listener.onTransferProgress(totalTransferred, totalLength);
        }
        out.flush();
        out.close();
        in.close();
        File tmpF = new File(tmpFile);
        // The result of renameTo is not checked; if the rename fails, onTransferComplete still
        // reports the mail_ path.
        tmpF.renameTo(f);
        listener.onTransferComplete(localFile);
    }

    /**
     * Called by the app from a background thread to upload a video file to the server
     *
     * @param voicemail the voicemail item to upload
     * @param listener  the TransferProgressListener for receiving upload progress info
     */
    @Override
    @SneakyThrows
    public void uploadVideoFile(Voicemail voicemail, TransferProgressListener listener)
    {
        String localFile = getLocalVideoFile(voicemail);
        HttpClient client = new DefaultHttpClient();
        HttpPut request = new HttpPut(voicemail.httpUrl);

        // The upload always reads the mail_ file for this id and sends it with the type video/mp4,
        // whatever the container.
        CountingFileEntity entity = new CountingFileEntity(new File(localFile), "video/mp4", listener);
        request.setEntity(entity);

        HttpResponse response = client.execute(request);
        int code = response.getStatusLine().getStatusCode();
        Log.logMessage("VoicemailServiceCarrier: doPut: url=", voicemail.httpUrl, ", response: ", response.getStatusLine().toString());

        // The response body is read to completion and then discarded.
        if (code < 200 || code > 299) {
            throw new IOException("Failed to POST " + voicemail.httpUrl + ", response code=" + code);
        }
        HttpEntity resEntity = response.getEntity();
        InputStream in = resEntity.getContent();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int num = 0;
        while (num > -1) {
            num = in.read(buf);
            if (num > 0) {
                out.write(buf, 0, num);
            }
        }
        out.flush();
        out.close();
        in.close();

        listener.onTransferComplete(localFile);
    }

    /**
     * Add listener of the voicemail events
     *
     * @param listener the listener to add
     */
    @Override
    public synchronized void addListener(VoicemailListener listener)
    {
        // Duplicate listeners are ignored, so each one gets at most one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove listener of the voicemail events
     *
     * @param listener the listener to remove
     */
    public synchronized void removeListener(VoicemailListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Listeners are copied to an array first, so a listener may add or remove listeners during the
     * callback; one listener throwing does not stop the others.
     */
    final synchronized void fireNewVoicemailEvent(int id)
    {
        VoicemailListener[] array = getListeners();
        for (int i = 0; i < array.length; i++) {
            try {
                array[i].onNewVoicemail(id);
            }
            catch (Throwable t) {
                Log.logException(t, "VoicemailServiceCarrier: exception in listener");
            }
        }
    }

    private synchronized VoicemailListener[] getListeners()
    {
        return (VoicemailListener[]) listeners.toArray(new VoicemailListener[0]);
    }

    @Override
    public void blockLivecastForUser(String uri,String sipUri,boolean block){
        int xdmsRequestId = buddyListService.getNewXdmsRequestId();
        if(block){
            buddyListService.addBuddyToList(xdmsRequestId,LIVECAST_BLOCK_XDMS_LIST_NAME,uri,sipUri);
        }else{
            buddyListService.removeBuddyFromList(xdmsRequestId,LIVECAST_BLOCK_XDMS_LIST_NAME,uri);
        }
    }

    @Override
    public String[] getBlockedLivecastUsers(){
        return buddyListService.getBuddiesFromList(LIVECAST_BLOCK_XDMS_LIST_NAME);
    }

    @Override
    public boolean isLivecastBlockedForUser(String uri){
        String[] blockedList = getBlockedLivecastUsers();
        // Exact string match; a null entry in the blocked list throws a NullPointerException.
        for (String str : blockedList){
            if(str.equals(uri)){
                return true;
            }
        }
        return false;
    }

    private static final String LIVECAST_BLOCK_XDMS_LIST_NAME = "livecast_blockedcontacts";
    private static final int LIVECAST_INVITE_SNS_DELAY = 3000;


    @Override
    public void onConnectionStateChanged(int state)
    {
    }

    @Override
    public void terminate()
    {
        // Dropping both caches makes getFolder return null until a download runs again.
        inbox = null;
        outbox = null;
    }

    @Override
    public void onSignIn()
    {
        subscribeToEvent();
    }

    @Override
    public void onSignOut()
    {
    }

    /**
     * Subscribe to the "Voicemail" events when the event server is enabled.
     */
    private void subscribeToEvent()
    {
        // Only the string "true" in any case enables the subscription; failures are logged and
        // sign-in continues.
        if ("true".equalsIgnoreCase(getOblafenClient().getConfig("oblafen_event_server_enabled"))) {
            try {
                EventSubscription eventService = (EventSubscription) getOblafenClient().getService("events");
                eventService.addEventsListener(new VoicemailEventListener(this));
                eventService.subscribe("Voicemail");
            }
            catch (Exception e) {
                Log.logMessage("VoicemailServiceCarrier: failed to subscribe to event");
            }
        }
    }

}
