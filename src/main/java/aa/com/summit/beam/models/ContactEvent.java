/*
 * Event row with a date, a label and number fields, on BaseItem state.
 */
package aa.com.summit.beam.models;

public class ContactEvent extends BaseItem {
    public String number;
    public int numberType;
    public String numberLabel;
    public String date;
    public String label;
    public int typeCode;
}
