/*
 * Pairs an emergency address with whether it is selected in the list.
 */
package aa.com.summit.beam.adapter;

import oblafen.EmergencyAddress;

public class AddressItem {
    public EmergencyAddress address;
    public boolean selected;
}
