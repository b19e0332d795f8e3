/*
 * Plain holder for one account's login and media settings, filled through setters. bitrate and
 * displayStats can be set but have no getters here. toString returns the IMS username, which is
 * null until it is set.
 */
package aa.com.summit.beam.views.serviceui.credentials;

public class Credentials
{
    private String authUser;
    private String bitrate;
    private boolean displayStats;
    private String imsPassword;
    private String imsUsername;
    private String transport;

    /**
     * Defaults are a bitrate of "0", stats off and the tcp transport; the username, auth user and
     * password stay null until set.
     */
    public Credentials() {
        super();
        this.bitrate = "0";
        this.displayStats = false;
        // Reading SettingGroup's static field runs its static initializer first, so the value is
        // "tcp" here.
        this.transport = SettingGroup.tcpTransport;
    }

    public String getAuthUser() {
        return this.authUser;
    }

    public String getImsPassword() {
        return this.imsPassword;
    }

    public String getImsUsername() {
        return this.imsUsername;
    }

    public String getTransport() {
        return this.transport;
    }

    public void setAuthUser(final String authUser) {
        this.authUser = authUser;
    }

    public void setBitrate(final String bitrate) {
        this.bitrate = bitrate;
    }

    public void setDisplayStats(final boolean displayStats) {
        this.displayStats = displayStats;
    }

    public void setImsPassword(final String imsPassword) {
        this.imsPassword = imsPassword;
    }

    public void setImsUsername(final String imsUsername) {
        this.imsUsername = imsUsername;
    }

    public void setTransport(final String transport) {
        this.transport = transport;
    }

    @Override
    public String toString() {
        return this.imsUsername;
    }
}
