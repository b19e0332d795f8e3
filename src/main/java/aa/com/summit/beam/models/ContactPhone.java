/*
 * Phone number row with a type code and label, plus event fields, on BaseItem.
 */
package aa.com.summit.beam.models;

public class ContactPhone extends BaseItem {
    public String eventDate;
    public String eventTitle;
    public int eventType;
    public String number;
    public String typeLabel;
    public int typeCode;
}
