package aa.com.summit.beam.models;

/**
 * Contact entry holding a fax number.
 */
public class ContactWebsite extends BaseItem {
    public String faxNumber;
}
