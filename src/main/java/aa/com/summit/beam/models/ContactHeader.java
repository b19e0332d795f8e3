package aa.com.summit.beam.models;

/**
 * Contact entry holding a street value.
 */
public class ContactHeader extends BaseItem {
    public String street;
}
