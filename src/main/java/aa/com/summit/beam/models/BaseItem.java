/*
 * Shared, serializable row state for the contact edit list: section, header kind, primary flag,
 * error and focus requests.
 */
package aa.com.summit.beam.models;

import java.io.Serializable;

public class BaseItem implements Serializable {
    public FieldSectionType sectionType;
    public oblafen.contacts.model.HeaderType headerType;
    public boolean isPrimary = false;
    public boolean hasError;
    public boolean focusRequested;
}
