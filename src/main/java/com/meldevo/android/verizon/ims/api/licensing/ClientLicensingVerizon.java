/*
 * Reports a license check that always succeeds. checkLicense, waitForResult and setListener do
 * nothing, licenseResult returns 0, result returns "ok", and reason, newVersion and url return
 * null. getClientVersion builds its ClientVersion from those fixed values through createFrom.
 */
package com.meldevo.android.verizon.ims.api.licensing;

import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.oblafen.utils.ClientLicensingAbstract.ClientLicensingListener;

import oblafen.utils.ClientVersion;

public class ClientLicensingVerizon extends ClientLicensingAbstract {

    @Override
    public void checkLicense(final String appId, final String versionName) {
    }

    @Override
    public void waitForResult() {
    }

    @Override
    public int licenseResult() {
        return 0;
    }

    @Override
    public String result() {
        return "ok";
    }

    @Override
    public String reason() {
        return null;
    }

    @Override
    public String newVersion() {
        return null;
    }

    @Override
    public String url() {
        return null;
    }

    @Override
    public void setListener(final ClientLicensingListener listener) {
    }

    @Override
    public ClientVersion getClientVersion() {
        return createFrom(this);
    }

    /**
     * Copies the four string accessors of the given instance into a new ClientVersion, so an
     * instance of this class as written yields result "ok" with reason, newVersion and url null.
     */
    public static ClientVersion createFrom(
            final ClientLicensingVerizon clientLicensingImpl) {
        ClientVersion ret = new ClientVersion();
        ret.result = clientLicensingImpl.result();
        ret.reason = clientLicensingImpl.reason();
        ret.newVersion = clientLicensingImpl.newVersion();
        ret.url = clientLicensingImpl.url();
        return ret;
    }

}
