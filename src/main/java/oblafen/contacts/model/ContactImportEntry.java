/*
 * Pairs a contact detail with one of its fields; setDetail replaces both together.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class ContactImportEntry implements Serializable {
	public ContactDetail detail;
	public ContactField field;

	public void setDetail(ContactDetail detail, ContactField field)
	{
		this.detail = detail;
		this.field = field;
	}
}
