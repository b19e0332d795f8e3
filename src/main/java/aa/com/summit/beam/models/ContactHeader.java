package aa.com.summit.beam.models;

/**
 * Section header row of the contact edit list, with its title.
 */
public class ContactHeader extends BaseItem {
    public String title;
}
