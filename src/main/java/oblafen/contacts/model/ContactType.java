/*
 * Field kinds that ContactCard.addEntry uses to choose the list an entry joins.
 */
package oblafen.contacts.model;

public enum ContactType {
	CONTACT_ROOT_TYPE,
	CONTACT_PHONE_TYPE,
	CONTACT_EMAIL_TYPE,
	CONTACT_SIP_TYPE,
	CONTACT_ADDRESS_TYPE,
	CONTACT_WEBSITE_TYPE,
	CONTACT_ORG_TYPE,
	CONTACT_PHOTO_TYPE,
	CONTACT_EVENT_TYPE;
}
