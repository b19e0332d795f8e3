/*
 * Holds the network SettingGroups; getNetworks returns the live Vector, which AccountLoader
 * appends to directly.
 */
package aa.com.summit.beam.views.serviceui.credentials;

import java.util.Vector;

public class SettingGroupList
{
    private Vector<SettingGroup> networks;

    public SettingGroupList() {
        super();
        this.networks = new Vector<SettingGroup>();
    }

    public Vector<SettingGroup> getNetworks() {
        return this.networks;
    }
}
