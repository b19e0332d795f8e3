/*
 * Java side of a native avatar service: the constructor creates the native peer, and most
 * operations delegate to native methods while file and HTTP reads happen in Java. Avatars of
 * native address-book buddies come from the client's address book handler; for other buddies the
 * native layer reports a file path that is decoded here. URL downloads use a plain HTTP GET read
 * fully into memory. Download results arrive through the two private callbacks, which forward them
 * to the listener set with setListener. terminate clears that listener and frees the native side.
 */
package com.meldevo.oblafen.avatars;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.PathValidator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AvatarServiceImpl extends InternalService implements AvatarManager {
    /**
     * Called once from the static initializer, so it runs at class load before any constructor
     * calls create.
     */
    private static native void initIDs();

    private long peer;
    private AvatarServiceListenerInternal listener;

    static {
        initIDs();
    }

    public AvatarServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
        // The native peer is created before the state is set, so state 4 is only reported once
        // create has returned.
        create(oblafenClient);
        setServiceState(4);
    }

    public void onConnectionStateChanged(int connectionState) {}

    public void onSignOut() {}

    public void onSignIn() {}

    public String getName() {
        return "avatar";
    }

    /**
     * Runs the sign-out hook first, then drops the listener so later callbacks skip forwarding,
     * sets state 0 and frees the native side last.
     */
    public void terminate() {
        onSignOut();
        listener = null;
        setServiceState(0);
        this.free();
    }

    public void onInit(OblafenClient client) {}

    public void onProvisioned() {}

    private OblafenClientImpl getOblafenClient(){
        return (OblafenClientImpl)oblafenClient;
    }

    public void setListener(AvatarServiceListenerInternal listener) {
        this.listener = listener;
    }

    private native void create(Object oblafenClient);

    private synchronized native void free();
    private native void nativeUploadPhoto(byte[] photoBytes) throws OblafenException;
    private native void nativeSetMyAvatarUrl(String newAvatarUrl, String newAvatarLocalPath, boolean rawImage);
    private native void nativeRemoveAvatar();
    private native byte[] nativeDownload(String avatarUrl, String etag);
    private native byte[] nativeReadThroughFruitizer(String path, String etag);
    private native byte[] nativeFromCache(String avatarUrl, String etag);
    private native String nativeGetAvatarPath(String uri);
    private native String nativeGetMyAvatarPath();

    /**
     * For non-native buddies, a null path from the native layer or a file that decodeFile cannot
     * read both give a null bitmap.
     */
    public Bitmap getAvatar(Buddy buddy) {
        Bitmap avatar = null;
        if (buddy.isNative()) {
            avatar = getNativeAvatar(buddy);
        }
        else {
            String path = nativeGetAvatarPath(buddy.getUri());
            if (path != null) {
                avatar = BitmapFactory.decodeFile(path);
            }
        }

        return avatar;
    }

    /**
     * Returns the raw file bytes rather than a decoded bitmap, or null when the native layer has
     * no path for the URI; read errors propagate as IOException.
     */
    public byte[] getImsAvatar(String uri) throws IOException {
        byte[] result = null;
        String path = nativeGetAvatarPath(uri);
        if (path != null) {
            result = readFile(path);
        }

        return result;
    }

    /**
     * The path is checked by PathValidator before it is opened. The array is sized from
     * File.length cast to int, so the file must fit in an int-sized array.
     */
    private byte[] readFile(String arg) throws IOException {
        long fileLength;
        FileInputStream stream = null;
        try {
            PathValidator.validatePath(arg);
            File file = new File(arg);
            fileLength = file.length();

            byte[] data = new byte[(int) fileLength];
            stream = new FileInputStream(file);
            long offset = 0L;
            // The do-while runs at least once: for a 0-byte file read is asked for 0 bytes and
            // returns 0, and the loop exits with offset 0, returning an empty array.
            do {
                // read() returns a count for this call, so it is added to the running offset
                // until the array is filled.
                offset += stream.read(data, (int) offset, (int) (fileLength - offset));
            } while (offset < fileLength);
            return data;
        } finally {
            // stream is still null if validation or the length lookup throws, so close is only
            // attempted once the stream was opened.
            if (stream != null) {
                stream.close();
            }

        }
    }

    /*
     * Downloads avatar from given URI
     */
    public byte[] getAvatarDataFromUrl(String avatarUrl) {
        return getAvatarBytes(avatarUrl);
    }

    public String getAvatarPath(String uri) {
        return nativeGetAvatarPath(uri);
    }

    /**
     * A null stream from the address book handler gives a null bitmap instead of an exception.
     */
    private Bitmap getNativeAvatar(Buddy buddy) {
        Bitmap avatar = null;
        InputStream inputStream = null;
        inputStream = getOblafenClient().getNativeAddressBookHandler().getAvatar(buddy);

        if(inputStream != null) {
            avatar = BitmapFactory.decodeStream(inputStream);
        }

        return avatar;
    }

    @SneakyThrows
    public byte[] getAvatarBytes(String avatarUrl) {
        byte[] avatarBytes = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(avatarUrl);
        Log.logMessage("AvatarServiceVerizon: getAvatarFromUrl", avatarUrl);
        HttpResponse response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        if( statusCode != HttpStatus.SC_OK ) {
            throw new IOException("HTTP request failed, status code: " + statusCode);
        } else {
            InputStream stream = response.getEntity().getContent();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Copies in 5 KB chunks until read returns -1; a return of 0 just loops again without
            // writing.
            byte buffer[] = new byte[5 * 1024];
            int len = 0;
            while(len > -1) {
                len = stream.read(buffer);
                if(len > 0) {
                    outputStream.write(buffer, 0, len);
                }
            }
            avatarBytes = outputStream.toByteArray();
        }
        return avatarBytes;
    }
    
    public Bitmap getAvatarFromUrl(String avatarUrl) {
        Bitmap avatarBitmap = null;
        byte[] avatarBytes = getAvatarBytes(avatarUrl);
        if (avatarBytes != null) {
            // decodeByteArray returns null when the downloaded bytes are not a decodable image.
            avatarBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
        }
        return avatarBitmap;
    }

    public void setAvatar(String newAvatarUrl, String pathToNewAvatarFile, boolean rawImage) {
        Log.log("AvatarServiceVerizon: setAvatar: avatarUrl=", newAvatarUrl);
        nativeSetMyAvatarUrl(newAvatarUrl, pathToNewAvatarFile, rawImage);
    }

    /**
     * A failed upload is printed and rethrown unchanged, so callers still see the
     * OblafenException.
     */
    public void postAvatarPhoto(byte[] photoBytes) throws OblafenException {
        try {
            Log.logMessage("AvatarServiceVerizon: postAvatarPhoto: photo.length=", photoBytes == null ? "null" : photoBytes.length);
            nativeUploadPhoto(photoBytes);
        }
        catch (OblafenException exc) {
            exc.printStackTrace();
            throw exc;
        }
    }

    public void removeAvatar() {
        Log.logMessage("AvatarServiceVerizon: removeAvatar");
        nativeRemoveAvatar();
    }

    // CALLBACKS

    private void onAvatarDownloaded(String avatarUrl, String avatarLocalPath, String eTag) {
        // Every Throwable, including one thrown by the listener, is caught and printed, so nothing
        // escapes from this callback.
        try {
            Log.logMessage("AvatarServiceVerizon: onAvatarDownloaded: uri=", avatarUrl, ", etag=", eTag);

            try {
                if (listener != null) {
                    listener.onAvatarDownloaded(avatarUrl, avatarLocalPath, eTag);
                }
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

   private void onAvatarDownloadFailed(String avatarUrl, int code) {
        // Uses the same containment as onAvatarDownloaded; the null check covers a listener
        // cleared by terminate.
        try {
            Log.logMessage("AvatarServiceVerizon: onAvatarDownloadFailed: code=", code);

            try {
                if (listener != null) {
                    listener.onAvatarDownloadFailed(avatarUrl, code);
                }
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
