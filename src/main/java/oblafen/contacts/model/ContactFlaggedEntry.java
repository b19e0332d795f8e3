/*
 * Adds an isFlagged mark, initially false, to a copyable business entry.
 */
package oblafen.contacts.model;

public class ContactFlaggedEntry extends BusinessContactEntry {
	public boolean isFlagged = false;
}
