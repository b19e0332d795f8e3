/*
 * Gathers CA certificates and passes their encoded bytes one at a time to native code through
 * callbackCaCert. Either of two static readers fills s_preloaded, from the certs asset folder or
 * from a single raw resource named by configuration, and each clears what was loaded before.
 * loadCaCerts offers those preloaded certificates first and then the system ones, read from a BKS
 * keystore file on releases before Ice Cream Sandwich and from the files under
 * /etc/security/cacerts otherwise. init hands Android objects to native code through
 * setAndroidObjects.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Helper class used for accessing certificates by Java code used by native SSL.
 */
@SuppressWarnings("unused")
public class SecurityHelper {

    /**
     * Holds only X509Certificate instances; both readers clear it before filling, so the reader
     * called last decides its contents.
     */
    private static final ArrayList<Certificate> s_preloaded = new ArrayList<>(5);
    private static final CertificateFactory CERT_FACTORY;

    static {
        try {
            // If no X509 factory is available, class initialization fails with an AssertionError
            // instead of leaving the factory null.
            CERT_FACTORY = CertificateFactory.getInstance("X509");
        }
        catch (CertificateException ex) {
            throw new AssertionError(ex);
        }
    }

    public static void init() {
        setAndroidObjects();
    }

    /**
     * Reads certificates from the "certs" directory in the application assets.
     * @param context Android application context.
     */
    @Deprecated
    public static void readPreloadedCerts(Context context) {

        // Clearing first means a failed listing leaves the list empty rather than stale.
        s_preloaded.clear();

        try
        {
            AssetManager am = context.getAssets();
            String[] list = am.list("certs");
            // Each asset is parsed separately, so one unreadable or non-certificate file is
            // printed and skipped without stopping the rest.
            for (String fname : list) {
                try {
                    InputStream is = am.open("certs/" + fname);
                    // generateCertificate reads only the first certificate in each stream.
                    Certificate cert = CERT_FACTORY.generateCertificate(is);
                    if (cert != null && cert instanceof X509Certificate) {
                        s_preloaded.add(cert);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            Log.logMessage("readPreloadedCerts: Loaded " + s_preloaded.size() + " certificates");

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.logMessage("readPreloadedCerts: Exception while reading preloaded directory");
        }
    }

    /**
     * Loads at most one certificate: the raw resource named by the TLS.Cert.Server config value.
     * An empty name, a resource id of zero or less, or a parse failure leaves the list empty.
     */
    public static void readPreloadedCertsFromResFolder(OblafenClientImpl oblafenClientImpl, Context context) {

        s_preloaded.clear();

        try {
            String name = oblafenClientImpl.getConfig("TLS.Cert.Server");

            if (!TextUtils.isEmpty(name)) {
                int resId = oblafenClientImpl.getRawResForName(context, name, 0);
                if (resId > 0) {
                    InputStream is = null;
                    try {
                        is = context.getResources().openRawResource(resId);
                        Certificate cert = CERT_FACTORY.generateCertificate(is);
                        Log.logMessage("SecurityHelper: name: ", name, ", cert=", cert );

                        if (cert != null && cert instanceof X509Certificate) {
                            s_preloaded.add(cert);
                        }
                    } finally {
                        // The stream is closed even when parsing throws, and any error from close
                        // is ignored.
                        if (is != null) try {
                            is.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Also logged after a failure, reporting 0 in that case.
        Log.logMessage("SecurityHelper: readPreloadedCertsFromResFolder: Loaded " + s_preloaded.size() + " certificates");

    }

    /**
     * Native sink for one certificate's encoded bytes; a false return makes loadCaCerts stop the
     * loop it is in, and more carries whether further certificates are expected.
     */
    private static native boolean callbackCaCert(long handle, byte[] data, boolean more);

    private static native void setAndroidObjects();

    // CHECKSTYLE:OFF
    private static boolean loadCaCerts(long handle) {

        // Stays false unless every step completes; true means the system certificates were walked
        // without an exception and, on newer releases, the cacerts directory could be listed.
        boolean rv = false;

        try {

            Log.logMessage("loadCaCerts: System KeyStore contains " + s_preloaded.size() + " preloaded certs");
            // Preloaded certificates always go first with more set to true; a false return ends
            // only this loop, and system certificates are still offered afterwards.
            for (Certificate certificate: s_preloaded) {
                if (!callbackCaCert(handle, certificate.getEncoded(), true)) {
                    break;
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                KeyStore keyStore = KeyStore.getInstance("BKS");
                // The path and password come from the standard javax.net.ssl system properties,
                // with the path defaulting to the BKS file under /etc/security.
                FileInputStream fis = new FileInputStream(System.getProperty(
                        "javax.net.ssl.trustStore",
                        "/etc/security/cacerts.bks"));
                String password = System.getProperty("javax.net.ssl.trustStorePassword");
                // On this product without a password, the keystore is read manually through reflection
                if ((Build.PRODUCT.compareTo("SGH-I717M") == 0) && (password == null)) {
                    // Initializes an empty keystore first, so size and aliases can be queried once
                    // the reflective load has filled it.
                    keyStore.load(null, null);
                    DataInputStream dis = new DataInputStream (fis);
                    // Consumes a leading int, a block whose length is the second int, and a
                    // trailing int before the reflective call; loadStore then reads from wherever
                    // this leaves the stream.
                    int intFromFile = dis.readInt();	//version
                    int intFromFile2 = dis.readInt();	//size
                    byte[] bytes = new byte[intFromFile2];
                    dis.readFully(bytes);
                    intFromFile2 = dis.readInt();	//checksum
                    Log.logMessage("loadCaCerts: Manually reading keystore with reflection - version=", intFromFile);
                    // Makes the private implSpi field and the private loadStore(InputStream)
                    // method of its value accessible, then loads the store through them.
                    Field implSpiField = keyStore.getClass().getDeclaredField("implSpi");
                    Field [] fields = new Field [] {implSpiField};
                    AccessibleObject.setAccessible(fields, true);
                    Object keyStoreSpi = implSpiField.get(keyStore);
                    Method loadStore = keyStoreSpi.getClass().getDeclaredMethod("loadStore", InputStream.class);
                    Method [] methods = new Method [] {loadStore};
                    AccessibleObject.setAccessible(methods, true);
                    loadStore.invoke(keyStoreSpi, dis);
                } else {
                    keyStore.load(fis, password == null ? null : password.toCharArray());
                }
                Log.logMessage("loadCaCerts: System KeyStore contains " + keyStore.size() + " entries");
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    Certificate certificate = keyStore.getCertificate(aliases.nextElement());
                    if (certificate instanceof X509Certificate) {
                        // more reports whether any alias remains after this one; entries that are
                        // not X509 certificates are skipped without a callback.
                        if (!callbackCaCert(handle, certificate.getEncoded(), aliases.hasMoreElements())){
                            break;
                        }
                    }
                }
            } else {

                // On Ice Cream Sandwich and later each regular file in this directory is read
                // whole and offered with more always true.
                File folder = new File("/etc/security/cacerts/");
                String[] files = folder.list();
                if (files != null) {

                    InputStream bis = null;
                    try {
                        for (String file : files) {
                            // Subdirectories and other entries that are not regular files are
                            // skipped.
                            if (new File("/etc/security/cacerts/" + file).isFile()) {
                                try {
                                    bis = new BufferedInputStream(new FileInputStream("/etc/security/cacerts/" + file));
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                                    // Reads one byte at a time through the buffer until end of
                                    // stream, collecting the whole file.
                                    int b = bis.read();
                                    while (b != -1) {
                                        bos.write(b);
                                        b = bis.read();
                                    }

                                    if (!callbackCaCert(handle, bos.toByteArray(), true)) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    // A failure on one file is printed and the loop moves to the
                                    // next file.
                                    e.printStackTrace();
                                } finally {
                                    if (bis != null){
                                        bis.close();
                                        // Nulling after close keeps the outer finally from closing
                                        // the same stream again.
                                        bis = null;
                                    }
                                }
                            }
                        }
                    } finally {
                        if (bis != null) {
                            bis.close();
                        }
                    }
                } else {
                    // A null listing returns false even though the preloaded certificates were
                    // already sent.
                    return false;
                }
            }

            rv = true;
            return rv;

        } catch (Throwable t) {
            // Any Throwable, reflection failures included, is printed and reported as false.
            t.printStackTrace();
            return rv;
        }
    }
    // CHECKSTYLE:ON

}
