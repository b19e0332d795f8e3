/*
 * Named group of Credentials for one network entry. It also holds the transport name constants, of
 * which tcp serves as the Credentials default.
 */
package aa.com.summit.beam.views.serviceui.credentials;

import java.util.Vector;

public class SettingGroup
{
    /**
     * Public and non-final, assigned once in the static initializer below.
     */
    public static String sipOverTlsTransport;
    public static String tcpTransport;
    public static String udpTransport;
    private String name;
    private Vector<Credentials> users;

    static {
        udpTransport = "udp";
        tcpTransport = "tcp";
        sipOverTlsTransport = "SIPoTLS";
    }

    /**
     * Leaves name and users null, so getUsers and toString return null for groups built this way.
     */
    public SettingGroup() {
    }

    public SettingGroup(final String name) {
        super();
        this.users = new Vector<Credentials>();
        this.name = name;
    }

    public Vector<Credentials> getUsers() {
        return this.users;
    }

    /**
     * Compares names case-insensitively through toString; throws NullPointerException if the name
     * or s is null.
     */
    public boolean equalsName(final String s) {
        return this.toString().toLowerCase().equals(s.toLowerCase());
    }

    @Override
    public String toString() {
        return this.name;
    }
}
