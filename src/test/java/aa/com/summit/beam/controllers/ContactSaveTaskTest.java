package aa.com.summit.beam.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.PhoneContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In OTT mode the contact editor saves into the app's own contact store (BroadworksClient in
 * "split" mode over CustomContactsDb) through ContactSaveTask, and the business contact list reads
 * it back through BroadworksClient.getAllContacts(.., true), as UpdateBusinessContactController does.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSaveTaskTest {

	private Context context;
	private BroadworksClient contacts;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		contacts = new BroadworksClient(context);
		// the store is a process-wide singleton that outlives each test's application
		for (Object entry : contacts.getAllContacts(false, true)) {
			contacts.clearById(((ContactEntry) entry).contactId);
		}
	}

	/** The fields as ContactEditController.buildContactFields gives them: the root, then the phones. */
	private ArrayList fields(String first, String last, String number) {
		ContactDetail root = new ContactDetail();
		root.contactType = ContactType.CONTACT_ROOT_TYPE;
		root.headerType = HeaderType.HEADER_WORK;
		root.firstName = first;
		root.lastName = last;
		root.displayName = first + " " + last;
		PhoneContact phone = new PhoneContact();
		phone.contactType = ContactType.CONTACT_PHONE_TYPE;
		phone.headerType = HeaderType.HEADER_WORK;
		phone.unformattedNumber = number;
		phone.numberType = 2;
		phone.isPrimaryNumber = true;
		ArrayList list = new ArrayList();
		list.add(root);
		list.add(phone);
		return list;
	}

	private void save(ContactEditController editor, boolean isNew, ArrayList fields) {
		// saveContact is called on the test thread, so the assertions read the store straight
		// after it with no waiting.
		new ContactSaveTask(editor, context, isNew, fields).saveContact();
	}

	private ContactEntry listed(int index) {
		return (ContactEntry) contacts.getAllContacts(false, true).get(index);
	}

	@Test
	public void savedContactsAreListedByNameWithTheirNumbers() {
		// Zoe is saved before Ann, so Ann being listed first shows the list is ordered by name,
		// not by insertion.
		save(new ContactEditController(null, null), true, fields("Zoe", "Park", "+1 (555) 200-3000"));
		save(new ContactEditController(null, null), true, fields("Ann", "Lee", "+1 (555) 123-4567"));

		ArrayList list = contacts.getAllContacts(false, true);
		assertEquals(2, list.size());
		ContactEntry ann = (ContactEntry) list.get(0);
		assertEquals("Ann Lee", ann.displayName);
		assertTrue(ann.isCustom);
		assertFalse(ann.starred);
		assertEquals("Zoe Park", listed(1).displayName);
		assertNotEquals(ann.contactId, listed(1).contactId);

		ArrayList phones = contacts.getEntriesByType(ann.contactId, true);
		assertEquals(1, phones.size());
		ContactEntry phone = (ContactEntry) phones.get(0);
		assertEquals("+1 (555) 123-4567", phone.number);
		// Spaces, brackets and dashes are dropped and the leading plus is kept: "+1 (555)
		// 123-4567" becomes "+15551234567".
		assertEquals("+15551234567", phone.normalizedNumber);
		assertTrue(phone.primary);
		// a number in another format finds the contact (as the call log writer looks it up)
		assertEquals(ann.contactId, contacts.getContactById("+1 555-123-4567").contactId);
	}

	/** An edit keeps the contact's id and favourite mark and replaces its fields; delete takes every row. */
	@Test
	public void editReplacesTheFieldsUnderTheSameIdAndDeleteRemovesTheContact() {
		save(new ContactEditController(null, null), true, fields("Ann", "Lee", "5551234567"));
		int id = listed(0).contactId;
		// The contact must exist before the edit, so that the later checks show replacement rather
		// than a first save.
		assertTrue(contacts.hasEntry(true, id, true));

		ContactEditController editor = new ContactEditController(null, null);
		// With contactCard set and isNew false, the save rewrites this id instead of creating a
		// contact.
		editor.contactCard = contacts.getDetailsById(id, true);
		save(editor, false, fields("Ann", "Smith", "5559876543"));

		ContactEntry edited = listed(0);
		assertEquals(id, edited.contactId);
		assertEquals("Ann Smith", edited.displayName);
		// The old number no longer resolves, so the edit replaced the phone rows rather than
		// adding to them.
		assertNull(contacts.getContactById("5551234567"));
		ArrayList phones = contacts.getEntriesByType(id, true);
		assertEquals(1, phones.size());
		// the rewritten number rows keep the favourite mark
		assertTrue(((ContactEntry) phones.get(0)).starred);
		// the contacts search finds it by part of the new number
		assertEquals(id, ((ContactEntry) contacts.getContactsByName("98765").get(0)).contactId);

		// clearById reports true when it removed the contact.
		assertTrue(contacts.clearById(id));
		assertTrue(contacts.getAllContacts(false, true).isEmpty());
		assertTrue(contacts.getEntriesByType(id, true).isEmpty());
		assertNull(contacts.getContactById("5559876543"));
	}
}
