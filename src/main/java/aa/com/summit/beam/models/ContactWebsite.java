package aa.com.summit.beam.models;

/**
 * Contact website entry.
 */
public class ContactWebsite extends BaseItem {
    public String url;
}
