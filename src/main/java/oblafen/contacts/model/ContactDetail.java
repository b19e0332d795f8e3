package oblafen.contacts.model;

import java.io.Serializable;

/**
 * The root detail of a contact, and the base of every field kind of a ContactCard.
 */
public class ContactDetail extends ContactField implements Serializable {
	/**
	 * Serializable, so renaming, retyping or removing a field changes the serialized form of this
	 * class and of ContactField's fields.
	 */
	public boolean isCustom;
	public String displayName;
	public int photoId;
	public int contactId;
	public boolean starred;
	public boolean visible;

	/** The structured name, as the address books store it. */
	public String prefix;
	public String firstName;
	public String middleName;
	public String lastName;
	public String suffix;

	/** Message counts and title of the conversation list row built from this contact. */
	public int messageCount;
	public int unreadCount;
	public boolean pinned;
	public String title;
}
