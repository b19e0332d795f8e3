package com.pelvatix.bvolte.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import com.shared.util.log.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the message screens and the scheduled messages: addresses and the files of parts.
 */
public class MessageUtils {
    /**
     * Set by init. moveFile reads it, so init must run before moveFile.
     */
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context where there is one, so a screen passed in is not held.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * An address an MMS can go to: a phone number or an e-mail address.
     */
    public static boolean isValidMmsAddress(String address) {
        if (address == null || address.trim().length() == 0) {
            return false;
        }
        String addr = address.trim();
        // Spaces, dashes, parentheses and dots are removed before the number check: "(555)
        // 123-4567" is checked as "5551234567".
        return Patterns.EMAIL_ADDRESS.matcher(addr).matches()
                || PhoneNumberUtils.isWellFormedSmsAddress(addr.replaceAll("[\\s\\-().]", ""));
    }

    /**
     * The file behind a file or content uri, or null where there is none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri gives its path directly, without asking a provider.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = null;
        try {
            // Other uris ask their provider for the DATA column. Null when the provider returns no
            // row; errors are logged.
            c = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.error(MessageUtils.class, "getFilePathFromUri: " + uri, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Writes the data to the file, making its folders; false when it cannot.
     */
    public static boolean writeToFile(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // Overwrites an existing file.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.error(MessageUtils.class, "writeToFile: " + path, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies the content behind the uri to the file at path, making its folders; false when it
     * cannot.
     */
    public static boolean moveFile(Uri uri, String path) {
        // Unlike writeToFile, path must not be null.
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Reads until the end of the stream (-1). A read of 0 just loops on.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.error(MessageUtils.class, "moveFile: " + uri + " -> " + path, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
