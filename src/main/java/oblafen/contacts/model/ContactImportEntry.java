package oblafen.contacts.model;

import java.io.Serializable;

/**
 * Pairs one field with the root detail of the contact it belongs to.
 */
public class ContactImportEntry implements Serializable {
	public ContactDetail root;
	public ContactField entry;

	public void set(ContactDetail root, ContactField entry)
	{
		this.root = root;
		this.entry = entry;
	}
}
