/*
 * Address row of the contact edit list: display name, address, label, subject, body and postal
 * parts, on top of the BaseItem row state.
 */
package aa.com.summit.beam.models;

public class AddressItem extends BaseItem {
    public String displayName;
    public String address;
    public String label;
    public String subject;
    public String body;
    public String street;
    public String address2;
    public String city;
    public String region;
    public String postalCode;
    public String country;
}
