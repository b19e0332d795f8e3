/*
 * Collects one contact's fields into separate typed lists around a single root detail, so that
 * callers can add mixed entries through addEntry and read them back by kind. addEntry chooses a
 * list by contactType. getEntries flattens most of the lists into one new list, and toString
 * renders every list as labelled text. The lists are created once and never replaced. The root can
 * be swapped through addEntry or setDetail, which write the same field, so the last writer wins.
 */
package oblafen.contacts.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one root detail plus a separate list for each field kind. Entries are routed into these
 * lists by their contactType.
 */
public class ContactCard implements Serializable {
	/**
	 * Starts as an empty detail, so getRoot returns non-null until setDetail is given null.
	 */
	private ContactDetail root = new ContactDetail();
	/**
	 * The lists are raw, so the casts in addEntry are the only check on element types made inside
	 * this class.
	 */
	private final ArrayList phones= new ArrayList();
	private final ArrayList emails= new ArrayList();
	private final ArrayList sipAddresses= new ArrayList();
	private final ArrayList addresses= new ArrayList();
	private final ArrayList organizations= new ArrayList();
	private final ArrayList websites= new ArrayList();
	private final ArrayList photos= new ArrayList();
	private final ArrayList events= new ArrayList();

	/**
	 * The concrete class must agree with contactType, or the cast throws ClassCastException. A root
	 * entry replaces the current root instead of joining a list. A null or unlisted contactType
	 * drops the entry silently, and a null entry throws NullPointerException.
	 */
	public void addEntry(ContactField entry)
	{
		if (entry.contactType == ContactType.CONTACT_PHONE_TYPE)
			phones.add((PhoneContact) entry);
		else if (entry.contactType == ContactType.CONTACT_EMAIL_TYPE)
			emails.add((EmailContact) entry);
		else if (entry.contactType == ContactType.CONTACT_SIP_TYPE)
			sipAddresses.add((SipContact) entry);
		else if (entry.contactType == ContactType.CONTACT_ADDRESS_TYPE)
			addresses.add((AddressContact) entry);
		else if (entry.contactType == ContactType.CONTACT_ORG_TYPE)
			organizations.add((OrganizationContact) entry);
		else if (entry.contactType == ContactType.CONTACT_WEBSITE_TYPE)
			websites.add((WebsiteContact) entry);
		else if (entry.contactType == ContactType.CONTACT_ROOT_TYPE)
			root = (ContactDetail) entry;
		else if (entry.contactType == ContactType.CONTACT_PHOTO_TYPE)
			photos.add((PhotoContact) entry);
		else if (entry.contactType == ContactType.CONTACT_EVENT_TYPE)
			events.add((EventContact) entry);
	}

	/**
	 * Concatenates the lists in a fixed order: phones, emails, SIP addresses, addresses,
	 * organizations, websites, then events. Photos and the root are left out. The returned list is
	 * new, but it holds the same entry objects, so editing an entry through it changes the card.
	 */
	public ArrayList getEntries()
	{
		ArrayList entries = new ArrayList();

		entries.addAll(phones);
		entries.addAll(emails);
		entries.addAll(sipAddresses);
		entries.addAll(addresses);
		entries.addAll(organizations);
		entries.addAll(websites);
		entries.addAll(events);

		return entries;
	}

	public ContactDetail getRoot()
	{
		return root;
	}

	/**
	 * Returns the internal list itself, not a copy, so adding or removing through it changes this
	 * card.
	 */
	public ArrayList getPhones()
	{
		return phones;
	}

	// The screens name the root and phone accessors in these forms.

	public ContactDetail getDetail()
	{
		return root;
	}

	/**
	 * Replaces the same root that addEntry sets for CONTACT_ROOT_TYPE. A null here is tolerated by
	 * toString, which skips the root block.
	 */
	public void setDetail(ContactDetail detail)
	{
		root = detail;
	}

	public ArrayList getPhoneContacts()
	{
		return phones;
	}

	/**
	 * Photos are reachable only through this accessor and toString, because getEntries omits them.
	 */
	public ArrayList getPhotos()
	{
		return photos;
	}

	/**
	 * Each non-empty list adds one labelled block per entry, in the order root, phones, emails,
	 * SIP, addresses, organizations, websites, photos, events.
	 */
	@Override
	public String toString()
	{
		StringBuilder outString = new StringBuilder();
		outString.append("\nContactCardEntry:\n\n");
		if (root != null)
		{
			outString.append("\nContactCardEntry: RootField:\n");
			outString.append("contactId:" + root.contactId +"\n");
			outString.append("displayName:" + root.displayName +"\n");
			outString.append("photoId:" + root.photoId +"\n");
			outString.append("isStarred:" + root.starred + "\n");
			outString.append("isCustomContact:" + root.isCustom + "\n");
			outString.append("headerType:" + root.headerType + "\n");
		}
		if (phones.size() > 0)
		{
			// The unchecked cast means an element of the wrong class, added through a list
			// returned by an accessor, throws ClassCastException only here, during iteration.
			for (PhoneContact phone : (ArrayList<PhoneContact>) phones)
			{
				outString.append("\nContactCardEntry: PhoneField:\n");
				outString.append("displayName:" + phone.displayName + "\n");
				outString.append("number:" + phone.unformattedNumber + "\n");
				outString.append("numberLabel:" + phone.numberLabel + "\n");
				outString.append("numberLabel:" + phone.numberLabel + "\n");
				outString.append("isStarred:" + phone.starred + "\n");
				outString.append("headerType:" + phone.headerType + "\n");
			}
		}
		if (emails.size() > 0)
		{
			for (EmailContact email : (ArrayList<EmailContact>) emails)
			{
				outString.append("\nContactCardEntry: EmailField:\n");
				outString.append("email:" + email.email + "\n");
				outString.append("emailLabel:" + email.label + "\n");
				outString.append("headerType:" + email.headerType + "\n");
			}
		}
		if (sipAddresses.size() > 0)
		{
			for (SipContact sip : (ArrayList<SipContact>) sipAddresses)
			{
				outString.append("\nContactCardEntry: SipAddressField:\n");
				outString.append("sipAddress:" + sip.sipAddress + "\n");
				outString.append("headerType:" + sip.headerType + "\n");
			}
		}
		if (addresses.size() > 0)
		{
			for (AddressContact address : (ArrayList<AddressContact>) addresses)
			{
				outString.append("\nContactCardEntry: AddressField:\n");
				outString.append("address:" + address.address + "\n");
				outString.append("addressLabel:" + address.label + "\n");
				outString.append("headerType:" + address.headerType + "\n");
			}
		}
		if (organizations.size() > 0)
		{
			for (OrganizationContact organization : (ArrayList<OrganizationContact>) organizations)
			{
				outString.append("\nContactCardEntry: OrganizationField:\n");
				outString.append("organization:" + organization.organization + "\n");
				outString.append("organizationRole:" + organization.role + "\n");
				outString.append("headerType:" + organization.headerType + "\n");
			}
		}
		if (websites.size() > 0)
		{
			for (WebsiteContact website : (ArrayList<WebsiteContact>) websites)
			{
				outString.append("\nContactCardEntry: WebsiteField:\n");
				outString.append("url:" + website.url + "\n");
				outString.append("headerType:" + website.headerType + "\n");
			}
		}
		if (photos.size() > 0)
		{
			for (PhotoContact photo : (ArrayList<PhotoContact>) photos)
			{
				outString.append("\nContactCardEntry: PhotoField:\n");
				outString.append("photoUri:" + photo.photoUri+ "\n");
				outString.append("headerType:" + photo.headerType + "\n");
			}
		}
		if (events.size() > 0)
		{
			// Event blocks print the start date and label but, unlike the other kinds, no
			// headerType.
			for (EventContact event : (ArrayList<EventContact>) events)
			{
				outString.append("\nContactCardEntry: EventField:\n");
				outString.append("startDate:" + event.startDate + "\n");
				outString.append("eventLabel:" + event.label + "\n");
			}
		}

		return outString.toString();
	}
}
