package oblafen.contacts.model;

import java.io.Serializable;

/**
 * contactType decides which ContactCard list an entry joins, and it must agree with the concrete
 * class.
 */
public class ContactField implements Serializable {
	public ContactType contactType;
	public HeaderType headerType;
}
