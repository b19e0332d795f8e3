/*
 * Checks that OblafenClientVerizon reports a user as not provisioned when the register response
 * from the shadowed SipManager is a 200 OK with no V4B identity.
 */
package com.meldevo.android.verizon.ims.api;

import static org.junit.Assert.assertFalse;

import oblafen.netconfig.NetworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import verizon.net.sip.SipManager;

/**
 * instrumentedPackages lets Robolectric shadow SipManager, which lies outside the packages it
 * instruments by default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OblafenClientVerizonTest.ShadowSipManager.class, instrumentedPackages = "verizon.net.sip")
public class OblafenClientVerizonTest {

    /** The phone's IMS API: it holds the answer to its REGISTER. */
    @Implements(SipManager.class)
    public static class ShadowSipManager {
        @Implementation
        protected String getRegisterResponse() {
            // The P-Associated-URI header lists two identities, a sip URI and a tel URI for one
            // number, and neither carries the V4B name.
            return "SIP/2.0 200 OK\r\n"
                    + "Call-ID: reg-1\r\n"
                    + "CSeq: 2 REGISTER\r\n"
                    + "P-Associated-URI: <sip:+15551234567@ims.example.com>, <tel:+15551234567>\r\n"
                    + "Content-Length: 0\r\n"
                    + "\r\n";
        }
    }

    /** Registered, but with no identity named "V4B": the user is not provisioned for the service. */
    @Test
    public void aRegisteredUserWithoutTheV4BIdentityIsNotProvisioned() {
        OblafenClientVerizon client = new OblafenClientVerizon(RuntimeEnvironment.getApplication(),
                new ConfigurationVerizon$Builder(true).build(), new NetworkConfig());

        assertFalse(client.isProvisioned());
    }
}
