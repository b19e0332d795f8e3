/*
 * Email address row that also carries the shared BaseItem row state.
 */
package aa.com.summit.beam.models;

public class ContactEmail extends BaseItem {
    public String address;
}
