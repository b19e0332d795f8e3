/*
 * Marks whether a contact field sits under a work or a personal header.
 */
package oblafen.contacts.model;

public enum HeaderType {
	HEADER_WORK,
	HEADER_PERSONAL
}
