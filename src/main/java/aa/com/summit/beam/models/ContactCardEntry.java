/*
 * Serializable contact card row: either a header of some kind or a selectable field.
 */
package aa.com.summit.beam.models;

import java.io.Serializable;

public class ContactCardEntry implements Serializable {
    public oblafen.contacts.model.HeaderType headerType;
    public boolean isHeader;
    public boolean selected;
    public  oblafen.contacts.model.ContactField field;
}
