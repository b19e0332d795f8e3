/*
 * Phone entry carrying search state; matchStart, matchEnd and matchIndex stay -1 until a search
 * fills them.
 */
package oblafen.contacts.model;

public class ContactSearchEntry extends PhoneContact {
	public boolean isSearchMatch = false;
	public boolean isSelected = false;
	public boolean isHighlighted = false;
	public int matchStart = -1;
	public int matchEnd = -1;
	public int matchIndex = -1;
}
