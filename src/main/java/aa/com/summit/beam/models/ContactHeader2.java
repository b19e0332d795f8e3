/*
 * Plain label and value pair; unlike the other rows, not a BaseItem.
 */
package aa.com.summit.beam.models;

public class ContactHeader2 {
    public String label;
    public String value;
}
