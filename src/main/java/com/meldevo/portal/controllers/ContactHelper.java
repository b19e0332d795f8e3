/*
 * Maps entries in the Android contacts provider to the uids the app uses for contacts, of the form
 * sip:<lookupKey>_<contactId>@native.com. buildSipUri builds these uids and parseLookupUri splits
 * them again. A lookup goes from a tel, SIP or email URI through findContactRef to a ContactRef.
 * The ref's uid then becomes a lookup URI that getContactByUri reads into a ContactInfo with
 * presence attached. resolveContact falls back to a URI-only ContactInfo when either step finds
 * nothing. convertImsContacts writes an address-book entry for each buddy that has none and links
 * it to the buddy.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.netconfig.StackConfig;
import oblafen.contacts.ContactManagementService;
import oblafen.vcard.ContactCardSource;
import oblafen.vcard.VCardField;

public class ContactHelper {

	// projection for contact

	private static final String[] PROJECTION = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.IN_VISIBLE_GROUP, ContactsContract.Contacts.STARRED

	};

	/**
	 * String resource id used as the display name of contacts that have none; 0 means unset, so
	 * readContact falls back to the fixed text Unknown and ContactInfo.fromUri leaves the name as
	 * it was. It is public static state shared by every caller.
	 */
	public static int defaultNameResId;

	/*
	 * Parse the lookup uri from the uid
	 */
	private static Uri parseLookupUri(String uid) {

		// Stays null when uid is null, lacks an '@' or an '_', or cannot be parsed.
		Uri uri = null;

		try {

			if (uid != null) {

				int atPos = uid.lastIndexOf('@');
				int sapPos = uid.lastIndexOf('_');
				Log.logMessage("ContactHelper: uid=", uid, ", atIndex=", atPos, ", sepIndex=", sapPos);
				if (atPos > -1 && sapPos > -1) {
					// extract data uri
					String lookupKey = uid.substring(4, sapPos);
					// Index 4 skips the four-character sip: prefix that buildSipUri writes, so the
					// example gives lookup key ABC and contact id 9.
					String contactId = uid.substring(sapPos + 1, atPos);
					// Contacts.getLookupUri puts both the id and the key into one lookup URI for
					// the provider.
					uri = Contacts.getLookupUri(Long.parseLong(contactId), lookupKey);
				}
			}

		} catch (Exception ex) {
			// Any failure, such as a non-numeric id or an '_' that comes after the '@', is printed
			// and the method returns null instead of throwing.
			ex.printStackTrace();
		}
		return uri;

	}

	/**
	 * Resolves a URI to a contact, falling back to a contact built from the URI.
	 * 
	 */
	public static ContactInfo resolveContact(ContentResolver cr, oblafen.Uri uri) {
		// The phone type from a phone-number match is kept in the ref and copied onto the contact
		// below, because the contact read through getContactByUid carries no phone type.
		ContactRef ref = findContactRef(cr, uri);
		if (ref == null)
			return ContactInfo.fromUri(uri, defaultNameResId);

		// The ref may name a contact that can no longer be read, so a null here also falls back to
		// the URI.
		ContactInfo fc = getContactByUid(cr, ref.uid);
		if (fc == null)
			return ContactInfo.fromUri(uri, defaultNameResId);

		fc.phoneType = ref.phoneType;
		return fc;
	}

	/**
	 * Retrieves contact , using uri to derive the contact id
	 * 
	 * @param cr
	 * @param uri
	 * @return contact or null
	 */
	public static ContactInfo getContactByUri(ContentResolver cr, Uri uri) {

		ContactInfo contact = null;
		// Start time for the logged duration, which covers both the query and the presence lookup.
		long start = System.currentTimeMillis();
		if (uri != null) {
			// A null uri, a null cursor or an empty result all leave contact null; only the first
			// row is read.
			Cursor cursor = cr.query(uri, PROJECTION, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						contact = readContact(cursor);
					}
				} finally {
					// Closing in finally releases the cursor even when readContact throws on a
					// missing column.
					cursor.close();
				}
			}
		}
		if (contact != null) {
			// Presence is looked up only for a contact that was found.
			attachPresence(contact);
		}
		Log.logMessage("ContactHelper: getContact: duration=", System.currentTimeMillis() - start);
		return contact;

	}

	/*
	 * Reads one contact from the current cursor position.
	 */
	private static ContactInfo readContact(Cursor cursor) {
		// resolved is left false here, which is how convertImsContacts tells an address-book
		// contact from a URI fallback.
		ContactInfo contact = new ContactInfo();

		// getColumnIndexOrThrow throws IllegalArgumentException for an absent column; every column
		// read here is in PROJECTION.
		contact.contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
		contact.lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
		// The uid is rebuilt from id and key so that it round-trips through parseLookupUri.
		contact.uid = buildSipUri(contact.contactId, contact.lookupKey);
		contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
		// STARRED is stored as an integer and only the value 1 counts as starred.
		contact.starred = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1;

		if (contact.displayName == null) {

			// When there is no application context or defaultNameResId is 0, the fixed text
			// Unknown is used instead of the resource.
			Context ac = UIController.getAppContext();
			if (ac != null && defaultNameResId != 0) {
				contact.displayName = ac.getString(defaultNameResId);
			} else {
				contact.displayName = "Unknown";
			}
		}

		return contact;
	}

	/**
	 * Retrieves contact from "contact" database. When contact is not in the database - null is returned.
	 * 
	 * @param uid
	 *            contact URI like sip:22XQaQY_9@native.com
	 * @return contact or null
	 */
	public static ContactInfo getContactByUid(ContentResolver cr, String uid) {

		// dissect the uid to a lookup uri

		return getContactByUri(cr, parseLookupUri(uid));

	}

	/**
	 * Returns the contact info relative to the id
	 * 
	 * @param cr
	 * @param contactId
	 * @return contact or null
	 */
	public static ContactInfo getContactById(ContentResolver cr, long contactId) {
		// Appends the id as the last path segment of Contacts.CONTENT_URI, so id 42 gives that URI
		// followed by /42, then reads it like any other contact URI.
		return getContactByUri(cr, Contacts.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(contactId)).build());
	}

	/**
	 * Deletes the address book entries stored under the given display name.
	 */
	public static void removeContact(ContentResolver cr, String displayName) {
		// Deletes every raw contact whose primary display name equals displayName exactly, so
		// several entries can go at once; count is the number of rows the provider reports.
		int count = cr.delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { displayName });
		Log.logMessage("ContactHelper: removeContact: name=", displayName, ", count=", count);
	}

	public static void attachPresence(ContactInfo contact) {
		// Does nothing unless the device controller is active, so contacts read while it is
		// inactive keep a null buddy.
		if (DeviceController.isActive() && contact != null) {
			contact.buddy = DeviceController.getInstance().getContactManagementService().getPresenceInfoByUID(contact.uid);
			// A found buddy takes the contact's display name; a null result leaves buddy null.
			if (contact.buddy != null)
				contact.buddy.setDisplayName(contact.displayName);
		}
	}

	
	/**
	 * Formats phone number as a URI.
	 *
	 * @param aPhone
	 * @return
	 * @throws PortalException
	 */
	public static String formatUri(String aPhone) throws PortalException {
		// Service type 0 is passed unchanged to formatUriWithType.
		return formatUriWithType(aPhone, 0);
	}

	/**
	 * Formats phone number as a URI for the given service type.
	 *
	 * @param aPhone
	 * @return
	 * @throws PortalException
	 */
	public static String formatUriWithType(String aPhone, int aServiceType) throws PortalException {
			final String sip = DeviceController.getOblafenClient().formatUriFromPhoneNumber(aPhone, aServiceType);
			// A result that is just sip: with nothing after it is rejected in the same way as a
			// null or empty one.
			if (sip == null || sip.length() == 0 || sip.equals("sip:")) {
				throw new PortalException();
			}
			return sip;
	}
	public static int getServiceCaps(ContentResolver cr, String aPhone) {
		try{
			String sip = formatUri(aPhone);
			oblafen.Uri uri = DeviceController.getInstance().getBuddyListService().getCachedUri(sip);
            // A URI missing from the buddy list cache gives 0.
            if (uri != null) {
                return uri.serviceCaps;
            }
		}catch (Throwable ex){
			// Any Throwable, including PortalException from formatUri, is printed and the method
			// returns 0, the same value as for an uncached URI.
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Constructs URI like sip:22XQaQY_9@native.com
	 * 
	 * @param contactId
	 * @param lookupKey
	 * @return
	 */
	public static String buildSipUri(long contactId, String lookupKey) {

		String str = "sip:";
		// The capacity counts the lookup key, four characters for sip:, one for '_', the domain
		// and four digits of id; a longer id just grows the builder. A null lookupKey throws
		// NullPointerException here.
		StringBuilder buf = new StringBuilder(lookupKey.length() + 5 + "@native.com".length() + 4);
		buf.append(str);
		buf.append(lookupKey);
		buf.append('_');
		buf.append(contactId);
		buf.append("@native.com");
		return buf.toString();

	}

	/**
	 * Creates an address-book entry for each buddy that matches no existing contact and links it
	 * to the buddy through the contact management service; someLabel is passed to IdentityUtils
	 * when naming each buddy.
	 */
	public static void convertImsContacts(ContentResolver cr, String someLabel) {
		BuddyList buddyList = DeviceController.getInstance().getBuddyListService().getBuddyList();
		Buddy[] buddies = buddyList.getBuddies();
		ContactManagementService cms = DeviceController.getInstance().getContactManagementService();

		Log.logMessage("ContactHelper: convertAllImsContactsToNative: buddyList.size()=", buddyList.size(), ", ims buddies count=", buddies.length);
		
		String myUri = DeviceController.getInstance().getLocalUserUri();

		for (Buddy buddy : buddies) {
			try {
				// The local user's own URI is skipped, so no contact is made for it.
				if (myUri != null && myUri.equals(buddy.getUri())){
					Log.logMessage("ContactHelper: convertAllImsContactsToNative: ignored myself");
					continue;
				}
				
				oblafen.Uri someUri = new oblafen.Uri(buddy.getUri(), IdentityUtils.getBuddyDisplayName(buddy, null, someLabel));
				ContactInfo ci = resolveContact(cr, someUri);
				// resolved is true only for ContactInfo.fromUri results, so a false value means an
				// address-book contact already matches and the buddy is skipped. Only unmatched
				// buddies reach the code below.
				if (!ci.resolved) {
					Log.logMessage("ContactHelper: convertAllImsContactsToNative: countact found for ", buddy.getUri());
					continue;
				}

				// The buddy's own name wins; a null or empty one is replaced by the fallback
				// contact's name.
				String nameToUse = buddy.getDisplayName();
				boolean isNumber = someUri.isUsernamePhoneNumber();
				if (nameToUse == null || nameToUse.length() <= 0) {
					nameToUse = ci.displayName;
				}

				// The fb- and gt markers are cut from either end only when the URI username is a
				// phone number; fb-5551234-fb becomes 5551234. A null name throws inside the try,
				// which is caught, and the name is left unchanged.
				if (isNumber) {
					try {
						// remove any ad-hoc prefixes/postfixes
						if (nameToUse.startsWith("fb-"))
							nameToUse = nameToUse.substring(3);
						else if (nameToUse.startsWith("gt"))
							nameToUse = nameToUse.substring(2);

						if (nameToUse.endsWith("-fb"))
							nameToUse = nameToUse.substring(0, nameToUse.length() - 3);
						else if (nameToUse.endsWith("gt"))
							nameToUse = nameToUse.substring(0, nameToUse.length() - 2);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				
				Log.logMessage("ContactHelper: convertAllImsContactsToNative: create contact for ",buddy.getUri(), ", contact name: ",ci.displayName, ", buddyName=", buddy.getDisplayName(), ", nameToUse=", nameToUse );
				ContactCardSource contactCard = new ContactCardSource();
				contactCard.setField("FN", nameToUse);
				// A tel URI whose username is not a phone number is written as a TEL field holding
				// that username. Every other URI is written as IMPP with its full value, which
				// insertRawContact stores as a SIP address.
				if (someUri.isTelUri() && !isNumber) {
					contactCard.setField("TEL", someUri.getUsername());
				} else {
					contactCard.setField("IMPP", someUri.getValue());
				}

				// Returns null when the new contact cannot be read back, and in that case no link
				// is made.
				ContactInfo created = createNativeContactFor(cr, contactCard);
				// ci here came from ContactInfo.fromUri, so its uid is the buddy URI's address.
				// The link uses the new native contact's uid instead.
				if (created != null)
					cms.convertImsBuddyToNative(created.uid, buddy.getUri());

			} catch (OblafenException oblafenEx) {
				// An OblafenException for one buddy is printed and the loop goes on with the next;
				// other exception types are not caught here and end the whole conversion.
				oblafenEx.printStackTrace();
			}
		}

	}

	/**
	 * Writes the card as a new raw contact, then reads back the aggregate contact it belongs to.
	 */
	private static ContactInfo createNativeContactFor(ContentResolver context, ContactCardSource card) throws OblafenException {

		try {

			Uri res = insertRawContact(context, card);
			// The raw contact URI is queried for its CONTACT_ID, the id of the aggregate contact
			// that getContactById reads.
			long contactId = queryContactIdByUri(context, res);
			// A missing or non-positive contact id is turned into a failure. Every failure is
			// rethrown as OblafenException with code -1.
			if (contactId <= 0) {
				throw new Exception();
			}
			// Can still be null if the contact cannot be read; convertImsContacts checks for this.
			ContactInfo ci = getContactById(context, contactId);

			return ci;

		} catch (Exception ex) {
			throw new OblafenException(-1, ex);
		}

	}

	/**
	 * Reads CONTACT_ID from the first row of the given raw contact URI; -1 means no cursor or no
	 * row, which createNativeContactFor treats as failure.
	 */
	private static long queryContactIdByUri(ContentResolver _context, Uri contactRawUri) {
		Cursor totalCursor = _context.query(contactRawUri, new String[]{RawContacts.CONTACT_ID}, null, null, null);
		if (totalCursor != null) {
			try {
				if (totalCursor.moveToFirst()) {
					return totalCursor.getLong(0);
				}
			} finally {
				totalCursor.close();
			}
		}
		return -1;
	}

	/**
	 * Synchronized on the ContactHelper class, so two calls never run at the same time. An empty
	 * raw contact is inserted on its own first to learn its id. Each recognised card field then
	 * becomes a Data insert tied to that id, and all of them are applied in one batch.
	 */
	private synchronized static Uri insertRawContact(ContentResolver cr, ContactCardSource card) throws OperationApplicationException, RemoteException {
		String role = null;
		String org = null;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ContentValues cv = new ContentValues();
		Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, cv);
		// parseId reads the trailing id of the returned URI; the Data rows below need it as their
		// raw contact id.
		long rawContactId = ContentUris.parseId(rawContactUri);
		Log.logMessage("NativeAddressBookHandlerImpl: createNativeContact: rawContactId=", rawContactId);

		// write fields
		for (VCardField vf : (List<VCardField>) card.getFields()) {
			// Field names are matched exactly and fields with other names are ignored. Each TEL,
			// ADR, EMAIL, IMPP or FN field gets its own row, so repeated fields add several rows.
			if ("FN".equals(vf.name)) {
				ContentProviderOperation.Builder builder = newDataOperation(rawContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, vf.value);
				ops.add(builder.build());
			} else if ("TEL".equals(vf.name)) {
				ContentProviderOperation.Builder builder = newDataOperation(rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, vf.value);
				// The card's numeric type goes through mapPhoneType; an unmapped value becomes
				// TYPE_CUSTOM with an empty label.
				builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, mapPhoneType(vf.type));
				builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, "");
				ops.add(builder.build());
			} else if ("ADR".equals(vf.name)) {
				ContentProviderOperation.Builder builder = newDataOperation(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredPostal.FORMATTED_ADDRESS, vf.value);
				builder.withValue(StructuredPostal.TYPE, mapPostalType(vf.type));
				builder.withValue(StructuredPostal.LABEL, "");
				ops.add(builder.build());
			} else if ("EMAIL".equals(vf.name)) {
				ContentProviderOperation.Builder builder = newDataOperation(rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, vf.value);
				builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, mapEmailType(vf.type));
				builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, "");
				ops.add(builder.build());
			} else if ("ROLE".equals(vf.name)) {
				// ROLE and ORG are only remembered here, and a later field of the same name
				// replaces an earlier one, so both end up in a single organization row.
				role = vf.value;
			} else if ("ORG".equals(vf.name)) {
				org = vf.value;
			} else if ("IMPP".equals(vf.name)) {
				ContentProviderOperation.Builder builder = newDataOperation(rawContactId, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, vf.value);
				ops.add(builder.build());
			}
		}

		// The organization row is written only when at least one of the two was seen, and it holds
		// just the values that were seen.
		if (org != null || role != null) {
			Builder builder = newDataOperation(rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			if (org != null)
				builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, org);
			if (role != null)
				builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, role);
			ops.add(builder.build());
		}

		// OperationApplicationException or RemoteException from applyBatch reaches
		// createNativeContactFor, which rethrows it as OblafenException.
		cr.applyBatch(ContactsContract.AUTHORITY, ops);
		ops.clear();
		return rawContactUri;
	}

	private static Builder newDataOperation(long rawContactId, String mimeType) {
		Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// The StructuredName column constants are the generic Data columns for raw contact id and
		// MIME type, so this builder serves every data kind.
		builder.withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
		builder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, mimeType);
		return builder;
	}

	private static int mapEmailType(int vcardType) {
		// Only the exact values 1, 2, 4 and 64 map to a named type; any other value, such as 3 or
		// 0, gives TYPE_CUSTOM.
		switch (vcardType) {
			case 1 :
				return CommonDataKinds.Email.TYPE_WORK;
			case 2 :
				return CommonDataKinds.Email.TYPE_HOME;
			case 4 :
				return CommonDataKinds.Email.TYPE_MOBILE;
			case 64 :
				return CommonDataKinds.Email.TYPE_OTHER;
			default :
				return CommonDataKinds.Email.TYPE_CUSTOM;
		}
	}

	private static int mapPostalType(int vcardType) {
		// Same scheme as mapEmailType without a mobile case, so 4 also gives TYPE_CUSTOM here.
		switch (vcardType) {
			case 1 :
				return CommonDataKinds.StructuredPostal.TYPE_WORK;
			case 2 :
				return CommonDataKinds.StructuredPostal.TYPE_HOME;
			case 64 :
				return CommonDataKinds.StructuredPostal.TYPE_OTHER;
			default :
				return CommonDataKinds.StructuredPostal.TYPE_CUSTOM;
		}
	}

	private static int mapPhoneType(int vcardType) {
		// Same table as mapEmailType, mapped onto the Phone types.
		switch (vcardType) {
			case 1 :
				return CommonDataKinds.Phone.TYPE_WORK;
			case 2 :
				return CommonDataKinds.Phone.TYPE_HOME;
			case 4 :
				return CommonDataKinds.Phone.TYPE_MOBILE;
			case 64 :
				return CommonDataKinds.Phone.TYPE_OTHER;
			default :
				return CommonDataKinds.Phone.TYPE_CUSTOM;
		}
	}

	/**
	 * Tries matches in a fixed order and stops at the first hit. Tel URIs are tried as a phone
	 * number, first as given and then normalized. Then comes a SIP address, and then an email
	 * address if the client settings allow it. Returns null when nothing matches.
	 */
	public static ContactRef findContactRef(ContentResolver cr, oblafen.Uri someUri) {
		ContactRef ref = null;
		if (someUri.isTelUri()) {
			ref = findByPhoneNumber(cr, someUri.getUsername());
			if (ref == null) {
				// The normalized form is queried only when it differs from the raw username, which
				// avoids a second identical query.
				String nc = AvatarUtils.normalizeNumber(someUri.getUsername());
				if (!nc.equals(someUri.getUsername()))
					ref = findByPhoneNumber(cr, nc);
			}
		}
		if (ref == null) {
			// Non-tel URIs start here; tel URIs reach this point only when no phone match was
			// found.
			String sipUid = findBySipUri(cr, someUri.getValue());
			if (sipUid != null)
				ref = new ContactRef(sipUid);
		}

		if (ref == null) {
			StackConfig clientSettings = BeamApp.getClientSettings();
			// Email lookup is skipped when the client settings are null or lookupByEmail is off.
			if (clientSettings != null && clientSettings.lookupByEmail) {
				String emailUid = findByEmail(cr, someUri.getValue());
				if (emailUid != null)
					ref = new ContactRef(emailUid);
			}
		}
		return ref;
	}

	private static ContactRef findByPhoneNumber(ContentResolver cr, String phone) {
		// A null or empty number returns null without a query.
		if (phone == null || phone.length() == 0)
			return null;

		String uid = null;
		int phoneType = -1;

		// The number is URL-encoded into the PhoneLookup filter path, so characters such as + or #
		// stay part of the number.
		Uri queryUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor c = cr.query(queryUri, new String[]{PhoneLookup._ID, PhoneLookup.LOOKUP_KEY, PhoneLookup.TYPE}, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					// Columns are read by position in projection order: contact id, lookup key,
					// phone type. Only the first match is used.
					uid = buildSipUri(c.getLong(0), c.getString(1));
					phoneType = c.getInt(2);
				}
			} finally {
				c.close();
			}
		}

		// NativeAddressBookHandlerImpl.convertPhoneType converts the provider's type before it is
		// stored on the ref; when nothing matched, the result is discarded below.
		phoneType = NativeAddressBookHandlerImpl.convertPhoneType(phoneType);

		if (uid == null)
			return null;

		ContactRef ref = new ContactRef(uid);
		ref.phoneType = phoneType;
		return ref;
	}

	private static String findBySipUri(ContentResolver cr, String uri) {
		if (uri == null)
			return null;

		String uid = null;
		// Both the value as given and the bare SIP URI extracted from it are searched, so a stored
		// address matches in either form.
		String uriOnly = oblafen.Uri.extractSipUri(uri);

		String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY};

		// Matches SipAddress data rows whose DATA1 column, which holds the address, equals either
		// form.
		String selection = ContactsContract.Data.MIMETYPE + "=? AND (" + ContactsContract.Data.DATA1 + "=? OR " + ContactsContract.Data.DATA1 + "=?)";
		String[] selectionArgs = new String[3];
		selectionArgs[0] = ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE;

		selectionArgs[1] = uri;
		selectionArgs[2] = uriOnly;
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					// The first matching row wins when several contacts share the address.
					uid = buildSipUri(c.getLong(0), c.getString(1));
				}
			} finally {
				c.close();
			}
		}

		return uid;
	}

	private static String findByEmail(ContentResolver cr, String someEmail) {
		if (someEmail == null)
			return null;

		String uid = null;
		String email = someEmail;

		try {
			int colonIndex = email.indexOf(':');
			if (colonIndex > -1)
				email = email.substring(colonIndex + 1);

			String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY};
			// DATA1 holds the address in Email rows and is compared for exact equality.
			String selection = ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=?";
			String[] selectionArgs = new String[2];
			selectionArgs[0] = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

			selectionArgs[1] = email;
			Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						uid = buildSipUri(c.getLong(0), c.getString(1));
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception ex) {
			// A query failure is printed and the method returns the uid found so far, normally
			// null.
			ex.printStackTrace();
		}
		Log.logMessage("ContactHelper: getBuddyByEmail: uri=", email, ", uid=", uid);
		return uid;
	}
}
