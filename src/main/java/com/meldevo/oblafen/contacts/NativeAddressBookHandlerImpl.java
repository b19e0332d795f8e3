/*
 * Connects the Android contacts provider to the app's buddy and vCard model. Reads run
 * ContentResolver queries over Contacts, RawContacts and Data and turn the rows into one of two
 * things: Buddy objects keyed by a synthetic uid "sip:<lookupKey>_<contactId>@native.com", or
 * ContactCardSource fields such as FN, N, TEL, EMAIL, ADR, IMPP, X-IMPU, ROLE and ORG. Writes go
 * the other way: a new card or a card diff becomes a batch of ContentProviderOperations on Data
 * rows, and avatars with their etags are written per raw contact. Type codes 1, 2, 4 and 64 stand
 * for work, home, cell and other in both directions. Several public entry points are synchronized
 * on the handler, and an optional ContentObserver plus a listener link it to change and polling
 * notifications.
 */
package com.meldevo.oblafen.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.meldevo.oblafen.DatabaseController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.IdentityUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.vcard.ContactCardSource;
import oblafen.vcard.VCardField;

/**
 * Wraps one ContentResolver together with the client's configuration. When the constructor
 * registers an observer, terminate is the only place that unregisters it.
 */
public class NativeAddressBookHandlerImpl {

	//
	// PRIVATES
	//

	// global
	private static final String TAG = "NativeAddressBookHandlerImpl";
	/**
	 * Custom Data mimetype for the app's own SIP uri rows. X-IMPU fields are stored under it with
	 * the uri in DATA1, and applySipUris reads these rows back to replace a buddy's synthetic uri.
	 */
	private static final String CONTENT_TYPE_SIP_URI = "vnd.android.cursor.item/vnd.summit.sipuri";
	/**
	 * Mimetype of the platform's SIP address rows. IMPP fields map to rows of this type, and the
	 * lookup-by-uri and service-caps queries search it.
	 */
	private static final String CONTENT_TYPE_NATIVE_SIP_ADDRESS = "vnd.android.cursor.item/sip_address";
	/**
	 * Custom mimetype for the etag row kept next to each raw contact's avatar, with the etag value
	 * in DATA1.
	 */
	private static final String CONTENT_TYPE_AVATAR_ETAG = "vnd.android.cursor.item/vnd.summit.avatar.etag";
	/**
	 * Suffix of every synthetic uid. Together with the "sip:" prefix and the "_" separator it lets
	 * parseUID split a uid back into lookup key and contact id.
	 */
	private static final String NATIVE_DOMAIN = "@native.com";
	
	/**
	 * getCurrentContactId reads column 0 of this projection as the contact id, so _ID has to stay
	 * first.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME };
	
	/**
	 * Returned by getDeviceAccountType for the matching Build.MANUFACTURER values and listed again
	 * in getAllPhoneContacts.
	 */
	private static final String ACCOUNT_TYPE_HTC = "DeviceOnly"; 
	private static final String ACCOUNT_TYPE_SAMSUNG = "vnd.sec.contact.phone"; 
	private static final String ACCOUNT_TYPE_LG = "com.lge.sync"; 

    /**
     * Compared case-insensitively against Build.MANUFACTURER. In this class only the HTC, Samsung
     * and LG values select an account type.
     */
    public static final String MANUFACTURER_HTC = "HTC";
    public static final String MANUFACTURER_LG = "lge";
    public static final String MANUFACTURER_SAMSUNG = "samsung";
    public static final String MANUFACTURER_MOTOROLA = "motorola";
    public static final String MANUFACTURER_DELL = "Dell Inc.";
    public static final String MANUFACTURER_SEMC = "Sony Ericsson";

	// data
	private final ContentResolver contentResolver;
	/**
	 * Supplies the stack configuration, the unknown-contact display name and the
	 * phone-number-to-uri formatter used by loadServiceCaps.
	 */
	private final OblafenClientImpl oblafenClient;

	/**
	 * Receives polling-state and uri-list callbacks. A null value means nobody is notified, and
	 * terminate sets it back to null.
	 */
	NativeAddressBookListener listener;
    /**
     * Read once in the constructor. It decides whether loadServiceCapsString also returns native
     * SIP address rows next to phone rows.
     */
    private final boolean isNativeSipUriEnabled;
    /**
     * Last polling state passed to onContactPolling; it stays 0 until the first call.
     */
    private int isPollingContacts = 0;

    //
	// PUBLIC TYPES
	//
	
	public static class UpdateResult {
		/**
		 * Set only by updateUID, together with newBuddy, and only when the uid rebuilt from the
		 * provider differs from the buddy's current uid. Otherwise both stay null.
		 */
		public String newUid;
		public Buddy newBuddy;
		/**
		 * The field list returned by ContactCardSource.diff for the update. updateVCard fills it
		 * even when the provider batch failed.
		 */
		public List diff;
	}
	
	/**
	 * Non-null only between a constructor call with enableObserver true and terminate.
	 */
	private ContactObserver observer;

	//
	// PUBLIC
	//

	public NativeAddressBookHandlerImpl(Context context, OblafenClientImpl oblafenClient, boolean enableObserver) {
		Log.logMessage(TAG, " : <init>: registerObserver=", enableObserver);
		this.contentResolver = context.getContentResolver();
		this.oblafenClient = oblafenClient;
        // Snapshot of the configuration flag; later configuration changes do not reach this
        // handler.
        isNativeSipUriEnabled = oblafenClient.getStackConfig().nativeSipUriEnabled;
		
		if (enableObserver) {
			observer = new ContactObserver(this);
			// notifyForDescendants is true, so changes under any uri below the contacts uri also
			// reach the observer.
			contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer); 
		}
	}

	/**
	 * Unregisters the observer and drops the listener. Because observer is set to null, a second
	 * call does no further unregistering.
	 */
	public void terminate() {
		if (observer!=null) {
			contentResolver.unregisterContentObserver(observer);
			observer = null;		
		}
		listener = null;
	}

	/**
	 * Returns null when the buddy has no native id (nativeCid below 0). Otherwise the card always
	 * starts with X-IMPU set to the buddy's current uri. If the contact row exists, FN comes from
	 * its display name, and the loaders then append TEL, IMPP, EMAIL, ADR, ROLE and ORG fields in
	 * that order. If the contact is gone, the card holds only X-IMPU.
	 */
	public synchronized ContactCardSource getVCard(Buddy buddy) {
		ContactCardSource ret = null;
		Log.logMessage(TAG, " : getVCard: cid=", buddy.nativeCid);
		if (buddy.nativeCid>=0) {
			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(buddy.nativeCid);
			Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
					null,
					ContactsContract.Contacts._ID+" = ?", selectionArgs, null);
			try {
				ret = new ContactCardSource();
				ret.setField("X-IMPU", buddy.getUri()); 

				if (cursor.moveToFirst()) {
					ret.setField("FN", cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))); 
					
					String hasPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
					// HAS_PHONE_NUMBER is read as a string and parsed, so a null value throws
					// NumberFormatException here. Phone rows are queried only when the value is
					// above zero, which saves a query for contacts without numbers.
					boolean isPhone = (Integer.parseInt(hasPhoneNumber) > 0);
					
					cursor.close();
					if (isPhone) {
						loadPhoneNumbers(contentResolver, ret, buddy.nativeCid);
					}
					loadSipAddress(contentResolver, ret, buddy.nativeCid);
                    loadEmails(contentResolver, ret, buddy.nativeCid);
					loadAddresses(contentResolver, ret, buddy.nativeCid);
					loadOrganization(contentResolver, ret, buddy.nativeCid);
					
				}
			} finally {
				cursor.close();
			}
		}
		return ret;
	}

    /**
     * Adds one EMAIL field per email row of the contact, in provider order, with its Android type
     * mapped by convertEmailType. The selection embeds the numeric id directly instead of binding
     * it as an argument.
     */
    private static void loadEmails(ContentResolver contentResolver, ContactCardSource ret, long cid) {
        String[] projection = new String[] {Email.TYPE, Email.DATA};
        String selection = Email.CONTACT_ID + " = " + cid;

        Cursor c = contentResolver.query(Email.CONTENT_URI, projection, selection, null, null);
        try {
        	if (c.moveToFirst()) {
	            do {
	            	int phoneType = c.getInt(0);
	        		// Unmapped Android email types become 0 here, not 64 as they would for phones.
	        		int convertedType = convertEmailType(phoneType);
	            	String number = c.getString(1);

	        		VCardField entry = new VCardField();
	        		entry.type = convertedType;
	        		entry.name = "EMAIL";
	        		entry.value = number;
	            	ret.addField(entry);
	            } while (c.moveToNext());
	        }
	    } finally {
        	c.close();
        }
    }

	/**
	 * IMPP fields carry no type, only the DATA1 value of each native SIP address row, with the id
	 * and mimetype bound as arguments.
	 */
	private static void loadSipAddress(ContentResolver contentResolver, ContactCardSource ret, long cid) {
        String[] projection = new String[] {Data.DATA1};
        String[] selectionArgs = new String[] {String.valueOf(cid), CONTENT_TYPE_NATIVE_SIP_ADDRESS};
        String cols = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        Cursor c = contentResolver.query(Data.CONTENT_URI, projection, cols, selectionArgs, null);
        try {
        	if (c.moveToFirst()) {
	            do {
	        		VCardField entry = new VCardField();
	        		entry.name = "IMPP"; 
	            	entry.value = c.getString(0);
	            	ret.addField(entry);
	            } while (c.moveToNext());
	        }
	    } finally {
        	c.close();
        }
	}

	/**
	 * One ADR field per postal row, with the type mapped by convertAddressType.
	 */
	private static void loadAddresses(ContentResolver contentResolver, ContactCardSource ret, long cid) {
		String[] projection = new String[] {StructuredPostal.TYPE, StructuredPostal.FORMATTED_ADDRESS};
        String selection = StructuredPostal.CONTACT_ID + " = " + cid;
        Cursor c = contentResolver.query(StructuredPostal.CONTENT_URI, projection, selection, null, null);
        try {
        	if (c.moveToFirst()) {
	            do {
	            	int type = c.getInt(0);
	    			type = convertAddressType(type);
	    			// Newlines in the formatted address become ';'. For example, "1 Main
	    			// St\nSpringfield" is stored as "1 Main St;Springfield".
	    			String number = c.getString(1).replace("\n", ";");

	    			VCardField entry = new VCardField();
	    			entry.type = type;
	    			entry.name = "ADR";
	    			entry.value = number;

	    			ret.addField(entry);
	            } while (c.moveToNext());
	        }
	    } finally {
        	c.close();
        }
	}
	
	/**
	 * Reads only the first Organization row of the contact. ROLE is added before ORG, and a null
	 * title or a null company adds nothing for that part.
	 */
	private static void loadOrganization(ContentResolver contentResolver, ContactCardSource ret, long cid) {
		String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
		String[] whereParameters = new String[]{String.valueOf(cid), Organization.CONTENT_ITEM_TYPE};
        Cursor c = contentResolver.query(Data.CONTENT_URI, null, where, whereParameters, null);
        try {
        	if (c.moveToFirst()) {
        		String companyName = c.getString(c.getColumnIndex(Organization.COMPANY)); 
        		String title = c.getString(c.getColumnIndex(Organization.TITLE));     //JOB TITLE

    			if (title!=null) {
        			VCardField entry = new VCardField();
        			entry.name = "ROLE";
        			entry.value = title;
        			ret.addField(entry); 
        		}
        		if (companyName!=null) {
        			VCardField entry = new VCardField();
        			entry.name = "ORG";
        			entry.value = companyName;
        			ret.addField(entry);
        		}
	        }
	    } finally {
        	c.close();
        }
	}

    /**
     * One TEL field per phone row, with its Android type converted by convertPhoneType, so for
     * example a mobile number gets type 4.
     */
    private static void loadPhoneNumbers(ContentResolver contentResolver, ContactCardSource ret, long cid) {
        String[] projection = new String[] {Phone.TYPE, Phone.NUMBER};
        String selection = Phone.CONTACT_ID + " = " + cid;
        Cursor c = contentResolver.query(Phone.CONTENT_URI, projection, selection, null, null);
        try {
        	if (c.moveToFirst()) {
	            do {
	            	int phoneType = c.getInt(0);
	        		int convertedType = convertPhoneType(phoneType);
	            	String number = c.getString(1);

	        		VCardField entry = new VCardField();
	        		entry.type = convertedType;
	        		entry.name = "TEL";
	        		entry.value = number;
	            	ret.addField(entry);
	            } while (c.moveToNext());
	        }
	    } finally {
        	c.close();
        }
    }

	// contact card types: 1 = work, 2 = home, 4 = cell, 64 = other
	public static int convertPhoneType(int androidPhoneType) {
		// Any Android type other than home, mobile or work, including other and custom, falls
		// through to 64. For example, Phone.TYPE_MOBILE gives 4 and Phone.TYPE_FAX_WORK gives 64.
		int contactCardType = 64;

		switch (androidPhoneType) {
			case Phone.TYPE_HOME:
				contactCardType = 2;
				break;
			case Phone.TYPE_MOBILE:
				contactCardType = 4;
				break;
			case Phone.TYPE_WORK:
				contactCardType = 1;
				break;
		}
		return contactCardType;
	}

    /**
     * Inverse of convertPhoneType for the codes 1, 2 and 4. Every other code, including 64 and 0,
     * becomes Phone.TYPE_OTHER, so a fax number read as 64 is written back as TYPE_OTHER.
     */
    public static int convertPhoneTypeToNative(int type) {
    	int convertedType = 0;
		switch (type) {
		case 4:
			convertedType = Phone.TYPE_MOBILE;
			break;
		case 2:
			convertedType = Phone.TYPE_HOME;
			break;
		case 1:
            convertedType = Phone.TYPE_WORK;
            break;
		default:
			convertedType = Phone.TYPE_OTHER;
			break;
		}
    	return convertedType;
    }

    /**
     * Only home, work, other and mobile are mapped. Any other Android email type gives 0, unlike
     * convertPhoneType, which gives 64.
     */
    public static int convertEmailType(int androidEmailType) {
		int contactCardType = 0;
		switch (androidEmailType) {
			case Email.TYPE_HOME:
				contactCardType = 2;
				break;
			case Email.TYPE_WORK:
				contactCardType = 1;
				break;
			case Email.TYPE_OTHER:
				contactCardType = 64;
				break;
			case Email.TYPE_MOBILE:
				contactCardType = 4;
				break;
		}
		return contactCardType;
	}

	/**
	 * Maps 1, 2, 4 and 64 back to Android email types. Any other code, including the 0 that
	 * convertEmailType returns for unmapped types, stays 0.
	 */
	public static int convertEmailTypeToNative(int type) {
		int convertedType = 0;
		switch (type) {
			case 4:
				convertedType = Email.TYPE_MOBILE;
				break;
			case 2:
				convertedType = Email.TYPE_HOME;
				break;
			case 1:
				convertedType = Email.TYPE_WORK;
				break;
			case 64:
				convertedType = Email.TYPE_OTHER;
				break;
		}
		return convertedType;
	}

	/**
	 * Home maps to 2, work to 1 and other to 64. Any other Android address type gives 0.
	 */
	public static int convertAddressType(int androidAddressType) {
        int contactCardType = 0;
        switch (androidAddressType) {
			case StructuredPostal.TYPE_HOME:
                contactCardType = 2;
                break;
			case StructuredPostal.TYPE_WORK:
                contactCardType = 1;
                break;
			case StructuredPostal.TYPE_OTHER:
                contactCardType = 64;
                break;
        }
        return contactCardType;
    }

	/**
	 * Inverse of convertAddressType. No code maps to a cell address, so 4 and 0 both give 0.
	 * getDeleteOp and getUpdateOp use this value to pick rows, so an ADR field with type 0 only
	 * matches rows stored with type 0.
	 */
	public static int convertAddressTypeToNative(int type) {
		int convertedType = 0;
		switch (type) {
			case 2:
				convertedType = StructuredPostal.TYPE_HOME;
				break;
			case 64:
				convertedType = StructuredPostal.TYPE_OTHER;
				break;
			case 1:
				convertedType = StructuredPostal.TYPE_WORK;
				break;
		}
		return convertedType;
	}

	/**
	 * Builds one buddy per aggregated contact, ordered by display name with locale collation.
	 * Account types are fetched once into a map instead of once per contact. applySipUris runs
	 * last so stored SIP uris replace the synthetic ones. An empty address book gives an empty
	 * list.
	 */
	public synchronized List loadBuddies() {
		final long start = System.currentTimeMillis();
		
		// grab all contacts
		Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

		Cursor cursor = contentResolver.query(contactsUri, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		List ret = new ArrayList(); 

		Map accountTypes = getAccountTypes();
		
		try {
			if (cursor.moveToFirst()) {
				do {
					ret.add(loadBuddyFromCursor(cursor, accountTypes));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		
		applySipUris(ret);
		
		final long duration = System.currentTimeMillis() - start;
		// The first argument after TAG concatenates the size into the label string before logging.
		Log.logMessage(TAG, " : loadBuddies: buddies=", ret.size() + ",  duration=", duration);

		return ret;
	}

	private static Uri getContactLookupUri(String uid) {
        Uri uri = null;
        try {
            int atIdx = uid.lastIndexOf('@');
            int idx = uid.lastIndexOf('_');
            Log.logMessage("ContactHelper: uid=",uid, ", atIndex=",atIdx, ", sepIndex=",idx);
            if (atIdx > -1 && idx > -1) {
            	// skip the "sip:" scheme
            	String lookupkey = uid.substring(4, idx);
            	long cid = Long.parseLong(uid.substring(idx + 1, atIdx));
                uri = ContactsContract.Contacts.getLookupUri(cid, lookupkey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

	/**
	 * Passes no account map and skips applySipUris. The buddy therefore has no nativeAccountType
	 * and keeps the synthetic uri with kind 2. The result is null when the lookup uri matches no
	 * contact.
	 */
	public synchronized Buddy loadBuddy(final String uid) {
		final long start = System.currentTimeMillis();

        Uri lookupUri = getContactLookupUri(uid); 
		
		Cursor cursor = contentResolver.query(lookupUri, null, null, null, null);
        Buddy ret;
		try {
			if (cursor.moveToFirst()) {
				ret = loadBuddyFromCursor(cursor, null);
				Log.logMessage(TAG, " : loadBuddy: name=", ret.getDisplayName());
			} else {
				ret = null;
			}
		} finally {
			cursor.close();
		}
		
		Log.logMessage(TAG, " : loadBuddy: duration=", (System.currentTimeMillis() - start));

		return ret;
	}

    /**
     * Unlike the uid overload, this one fills nativeAccountType and applies any stored SIP uri.
     * The lookup uri carries both the id and the lookup key, which is how updateUID reloads a
     * contact after its uid has changed.
     */
    public synchronized Buddy loadBuddy(String lookupKey, final long cid) {
        final long start = System.currentTimeMillis();
 
        Uri lookupUri = ContactsContract.Contacts.getLookupUri(cid, lookupKey);
        
        Cursor cursor = contentResolver.query(lookupUri, null, null, null, null);
        // getAccountTypes scans every raw contact in the provider, even when only one buddy is
        // loaded.
        Map accountTypes = getAccountTypes();
        Buddy ret;
        try {
            if (cursor.moveToFirst()) {
                ret = loadBuddyFromCursor(cursor, accountTypes);
                Log.logMessage(TAG, " : loadBuddy: name=", ret.getDisplayName());
            } else {
                ret = null;
            }
        } finally {
            cursor.close();
        }
        // Wrapped in a one-element list because applySipUris only works on lists.
        ArrayList list = new ArrayList(1);
        list.add(ret);
        applySipUris(list);
        Log.logMessage(TAG, " : loadBuddy: duration=", (System.currentTimeMillis() - start));
        return ret;
    }

	private Buddy loadBuddyFromCursor(Cursor cursor, Map accountTypes) {
		String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
		String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
		int cid = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

		// create default sip native entry
		StringBuilder sb = new StringBuilder(20);
		sb.append("sip:");
		sb.append(lookupKey);
		sb.append('_');
		sb.append(cid);
		sb.append(NATIVE_DOMAIN);
		String uri = sb.toString();

		Buddy ret = new Buddy(uri);
		ret.kind = 2; // native by phone
		ret.setUri(uri);
		ret.setDisplayName(displayName);
		ret.nativeLookupKey = lookupKey;
		ret.nativeCid = cid;
		if (accountTypes!=null) {
		    // The int cid is boxed to Integer for the lookup, which matches the Integer keys
		    // stored by getAccountTypes. Changing either side to long would make every lookup
		    // miss.
		    ret.nativeAccountType = (String)accountTypes.get(cid);
		}
		return ret;
	}
	
	/*
	 * maps contact id to the account type of its raw contacts
	 */
	private Map getAccountTypes() {
	    String[] projection = new String[] {ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_TYPE};
	    // Keys are contact ids boxed as Integer and values are account type strings.
	    Map ret = new HashMap();
	    Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, null);
        if (cursor!=null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int cid = cursor.getInt(0);
                        String accountType = cursor.getString(1);
                        if (accountType != null) {
                            // A contact with several raw contacts keeps only the account type of
                            // the last row read, because put overwrites. Raw contacts with a null
                            // account type are left out.
                            ret.put(cid, accountType);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
	}

	/*
	 * final part of loadbuddies algorithm:
	 * buddies having a stored sip uri get it as their uri
	 */
	private void applySipUris(List list) {
		// Queries every custom SIP uri row in the provider, not just those of the listed buddies.
		// Each row is matched to a buddy by contact id with a linear search, so the cost is rows
		// times buddies. Rows for contacts not in the list are only logged. When a contact has
		// several such rows, the last one read wins.
		String[] projection = new String[] {ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DATA1};
		String param = CONTENT_TYPE_SIP_URI;
		String[] selectionArgs = new String[] {param};
		String selection = ContactsContract.Data.MIMETYPE + "=?";
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		int count = cursor.getCount();
		Log.logMessage(TAG, " : applySipUris: cursor count:", count);
		try {
			if (cursor.moveToFirst()) {
				do {
					long cid = cursor.getLong(1);
					String sipUri = cursor.getString(3);

                    Buddy b = getBuddyWithCid(list, cid);
                    if (b==null) {
                        Log.logMessage(TAG, " : applySipUris: sip uri=", sipUri, ", cid=", cid, ", buddy null");
                    } else {
                        Log.logMessage(TAG, " : applySipUris: sip uri=", sipUri, ", cid=", cid, ", buddy: ", b.getDisplayName());
                        // Kind 0 marks the buddy as SIP once the stored uri replaces the synthetic
                        // one.
                        b.kind = 0; // sip
                        b.setUri(sipUri);
                    }
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

    /**
     * Returns the first buddy whose int nativeCid equals cid after widening to long, or null when
     * none matches.
     */
    private Buddy getBuddyWithCid(List list, long cid) {
        Iterator itr = list.iterator();
        Buddy buddy;

        while (itr.hasNext()) {
        	buddy = (Buddy)itr.next();
        	if (buddy.nativeCid==cid) {
        		return buddy;
        	}
        }
        
        return null;
    }

	/**
	 * Returns the _ID of one raw contact's photo Data row. The sort puts super-primary rows first,
	 * then primary rows. The result is -1 when there is no photo row or the query returns null.
	 */
	private int getPhotoRowId(long rawContactId) {
		int found = -1;
		String[] projection = new String[] { ContactsContract.Data._ID };
		String[] selectionArgs = new String[] { String.valueOf(rawContactId), Photo.CONTENT_ITEM_TYPE };
		String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";

		// search photo id
		Cursor cursor = contentResolver.query(Data.CONTENT_URI, projection, where, selectionArgs, ContactsContract.Data.IS_SUPER_PRIMARY + " desc, "+ ContactsContract.Data.IS_PRIMARY+" desc" );
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// take the first one, i.e. the one most primary one
					found = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return found;
	}

	/**
	 * Returns the ids of all raw contacts aggregated into the contact. The result is never null:
	 * it is an empty array when none are found or the query fails.
	 */
	private long[] getRawContactIds(int contactId) {
		long[] found = null;

		String[] projection = new String[] { ContactsContract.RawContacts._ID };
		String[] selectionArgs = new String[] { String.valueOf(contactId) };
		String where = ContactsContract.RawContacts.CONTACT_ID + "=?";

		// search raw contact ids
		Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, where, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// Sized from the row count, so the do-while fills exactly that many slots.
					found = new long[cursor.getCount()];
					int counter = 0;
					do {
						found[counter++] = cursor.getLong(0);
					} while (cursor.moveToNext());
					Log.logMessage(TAG, " : getRawContactIds: for cid=", contactId, " found ", found.length, " raw cids");
					for (int i=0; i<found.length; i++) {
						Log.logMessage(TAG, " : getRawContactIds: ---- ", found[i]);
					}
				}
			} finally {
				cursor.close();
			}
		}
		if (found==null) {
			found = new long[0];
		}
		return found;
	}

	/**
	 * Updates in place the photo row that getPhotoRowId finds, writing PHOTO and the primary flags
	 * on that single row. When the raw contact has no photo row, a new Photo Data row is inserted
	 * instead.
	 */
	private void updateAvatarForRawContact(long rawContactId, byte[] avatar, boolean isSuperPrimary) {
		final int photoId = getPhotoRowId(rawContactId);
		if (photoId >= 0) {
			// a dataId exists, then we update it
			ContentValues values = new ContentValues();
			values.put(Photo.IS_SUPER_PRIMARY, 1);
			values.put(Photo.PHOTO, avatar);
			if (isSuperPrimary) {
				values.put(Photo.IS_SUPER_PRIMARY, 1);
			}
			values.put(Photo.IS_PRIMARY, 1);

			final String[] whereParams = new String[] { String.valueOf(photoId) };
			final int updated = contentResolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + "=?", whereParams);

			Log.logMessage(TAG, " : udpdateAvatar: updated=", updated);
		} else {
			// no dataId exists, then we need to create a new entry
			ContentValues values = new ContentValues();
			// An insert must name the raw contact and the Photo mimetype itself; the update branch
			// above selects its row by _ID instead.
			values.put(Photo.RAW_CONTACT_ID, rawContactId);
			if (isSuperPrimary) {
				values.put(Photo.IS_SUPER_PRIMARY, 1);
			}
			values.put(Photo.IS_PRIMARY, 1);
			values.put(Photo.PHOTO, avatar);
			values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);

			Uri uri = contentResolver.insert(Data.CONTENT_URI, values);
			Log.logMessage(TAG, " : udpdateAvatar: insert uri=", uri);
		}
	}

	/**
	 * Writes the photo to every raw contact of the buddy's contact, and only the first one is
	 * marked super-primary. It then stores or clears the etag for the same raw contacts. Nothing
	 * happens when nativeCid is below 0. For a contact with no raw contacts no photo is written,
	 * but storeAvatarEtag still runs with an empty array.
	 */
	public synchronized void udpdateAvatar(Buddy buddy, byte[] photo, String etag) {
		int contactId = buddy.nativeCid;

		Log.logMessage(TAG, " : udpdateAvatar: cid=", contactId, ", photo=", photo);

		if (contactId > -1) {
			long start = System.currentTimeMillis();
			long[] rawContactIds = getRawContactIds(buddy.nativeCid);
			Log.logMessage(TAG, " : udpdateAvatar: rawContactIds.length=", rawContactIds.length);
			for (int i=0; i<rawContactIds.length; i++) {
				// update avatar for every raw contact
				Log.logMessage(TAG, " : udpdateAvatar: rawContactId=", rawContactIds[i]);
				updateAvatarForRawContact(rawContactIds[i], photo, (i==0));
			}
			storeAvatarEtag(buddy, rawContactIds, etag);

			long duration = System.currentTimeMillis() - start;
			Log.logMessage(TAG, " : udpdateAvatar: duration=", duration);
		}
	}

	/**
	 * Returns null when the buddy is not native or when any step throws. Otherwise it reads the
	 * current native card, writes the difference from vCardSource into the provider, and then
	 * updates the buddy's uri, kind and display name to match the new card. If the diff touches
	 * FN, updateUID checks whether the contact's uid changed.
	 */
	public synchronized UpdateResult updateVCard(Buddy buddy, ContactCardSource vCardSource) {
		if (buddy.isNative()) {
			try {
                ContactCardSource vCardNative = getVCard(buddy);

                // keep track of changes in uri in vcard
                String nuevo = vCardSource.getValue("X-IMPU");
                
                // When the buddy has no valid uri, X-IMPU is taken out of both cards, so the diff
                // neither inserts, updates nor deletes the SIP uri row.
                if (!buddy.hasValidUri()) {
                	vCardNative.removeFieldByName("X-IMPU");
                	vCardSource.removeFieldByName("X-IMPU");
                }
                
                // update native contact
                String oldUri = buddy.getUri();

                List diff = updateNativeContact(buddy.nativeCid, vCardSource, vCardNative);

                // if native and no sipuri in vcard, then do remove uri
                if (nuevo==null && buddy.hasValidUri()) {
                    buddy.kind = 2; // native by phone
                    buddy.setUri(buddy.getUID());
                }
                // if nuevo new does not coincide with old uri
                if (nuevo!=null && !nuevo.equals(oldUri) && Buddy.isValidUri(nuevo)) {
                    // update buddy
                    buddy.setUri(nuevo);
                    buddy.kind = 0; // sip
                }

                // update buddy display name
                String displayName = vCardSource.getValue("FN");
                // A card without FN keeps the buddy's current display name.
                if (displayName!=null) {
                    buddy.setDisplayName(displayName);
                }
                
                // create result struct
                UpdateResult ret = new UpdateResult();
                // check if update involved name
                // then update uid
                Iterator itr = diff.iterator();
                while (itr.hasNext()) {
                	VCardField entry = (VCardField)itr.next();
                	if (entry.name.equals("FN")) {
                		updateUID(buddy, ret);
                		break;
                	}
                }
                ret.diff = diff;
                
                return ret;
			} catch (Exception e) {
				Log.logMessage(TAG, " : updateNativeInfo: failed to update contact");
			}
		}
		return null;
	}

	/*
	 * called when a contact's name was updated:
	 * if its uid changed, the new uid and buddy are stored in the result
	 */
	private void updateUID(Buddy buddy, UpdateResult result) {
    
        // The lookup uri combines the stored id and lookup key. The row it returns supplies the id
        // and key the provider reports now, so if either differs, createUID produces a different
        // uid. A null uri, a null cursor or no row leaves result untouched.
        Uri uri = ContactsContract.Contacts.getLookupUri(buddy.nativeCid, buddy.nativeLookupKey);
        if (uri!=null) {
            String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY };
            Cursor c = contentResolver.query(uri, projection, null, null, null);
            if (c!=null) {
                try {
                    if (c.moveToFirst()) {
                        long cid = c.getLong(0);
                        String lookupKey = c.getString(1);
                        String newUid = createUID((int)cid, lookupKey);
                        Log.logMessage(TAG, " : updateUID: new uid=", newUid);
                        if (!buddy.getUID().equals(newUid)) {
                            result.newUid = newUid;
                            // Called while the thread already holds the handler's lock from
                            // updateVCard. Java monitors are reentrant, so this nested
                            // synchronized call does not block.
                            result.newBuddy = loadBuddy(lookupKey, cid);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
	}
	
	/**
	 * Unlike isEmptyString, this treats a whitespace-only string as valid.
	 */
	private static boolean isStringValid(String s) {
		return (s!=null && s.length() > 0);
	}
	
	/**
	 * Inserts an empty raw contact first, outside the batch, to learn its id. It then builds one
	 * batch of Data inserts tied to that id: a StructuredName row when FN or N yields any name,
	 * one row per TEL, ADR, EMAIL, X-IMPU and IMPP field, and at most one Organization row. It
	 * returns the raw contact uri from the first insert.
	 */
	private synchronized Uri createNativeContact(ContactCardSource vCard) throws OperationApplicationException, RemoteException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder; 

		ContentValues values = new ContentValues();
		
		Uri rawContactUri = contentResolver.insert(RawContacts.CONTENT_URI, values);
		
		// parseId reads the trailing numeric segment of the inserted uri; the value is narrowed to
		// int for the builders.
		int rawContactId = (int) ContentUris.parseId(rawContactUri);
		Log.logMessage(TAG, " : createNativeContact: rawContactId=", rawContactId);		

		List vCardFields = vCard.getFields();

		String displayName = vCard.getValue("FN");
		String givenName = null;
		String familyName = null;
		String nameValue = vCard.getValue("N");
		if (nameValue!=null) {
			// split on ';' not escaped with a backslash
			String[] nameArr = nameValue.split("(?<!\\\\);");
			if (nameArr != null) {
				if (nameArr.length > 0) {
					familyName = nameArr[0];
					if (familyName!=null) {
						familyName = familyName.replace("\\;", ";");
					}
				}
				if (nameArr.length > 1) {
					givenName = nameArr[1];
					if (givenName!=null) {
						givenName = givenName.replace("\\;", ";");
					}
				}
			}
		}
		
		// No StructuredName row is written when FN and both name parts are null or empty.
		if (isStringValid(displayName)||isStringValid(familyName)||isStringValid(givenName)) {
			builder = newBuilderInsert(false, rawContactId, StructuredName.CONTENT_ITEM_TYPE);
			if (isStringValid(displayName)) {
				builder.withValue(StructuredName.DISPLAY_NAME, displayName);
			}
			if (isStringValid(givenName)) {
				builder.withValue(StructuredName.GIVEN_NAME, givenName);
			}
			if (isStringValid(familyName)) {
				builder.withValue(StructuredName.FAMILY_NAME, familyName);
			}
			ops.add(builder.build());
		}

		String org = null;
		String role = null;

		// now we add the rest of the fields
		Iterator itr = vCardFields.iterator();
		while (itr.hasNext()) {
			VCardField field = (VCardField)itr.next();
			if ("TEL".equals(field.name)) {
				builder = newBuilderInsert(false, rawContactId, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.NUMBER, field.value);
				builder.withValue(Phone.TYPE, convertPhoneTypeToNative(field.type));
				// Each typed row gets an empty LABEL next to its converted type.
				builder.withValue(Phone.LABEL, "");
				ops.add(builder.build());
			} else if ("ADR".equals(field.name)) {
				builder = newBuilderInsert(false, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredPostal.FORMATTED_ADDRESS, field.value);
				builder.withValue(StructuredPostal.TYPE, convertAddressTypeToNative(field.type));
				builder.withValue(StructuredPostal.LABEL, "");
				ops.add(builder.build());
			} else if ("EMAIL".equals(field.name)) {
				builder = newBuilderInsert(false, rawContactId, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.DATA, field.value);
				builder.withValue(Email.TYPE, convertEmailTypeToNative(field.type));
				builder.withValue(Email.LABEL, "");
				ops.add(builder.build());
	        } else if ("ROLE".equals(field.name)) {
				// then add role and/or org
				role = field.value;
	        } else if ("ORG".equals(field.name)) {
	        	org = field.value;
			} else if ("X-IMPU".equals(field.name)) {
				// this is uri
				builder = newBuilderInsert(false, rawContactId, CONTENT_TYPE_SIP_URI);
				builder.withValue(ContactsContract.Data.DATA1, field.value);
				builder.withValue(ContactsContract.Data.DATA2, "Sip Uri");
				builder.withValue(ContactsContract.Data.DATA3, "Description field");

				Log.logMessage(TAG, " : create contact: added sip uri to native: ", field.value);

				ops.add(builder.build());
			} else if ("IMPP".equals(field.name)) { 
			    builder = newBuilderInsert(false, rawContactId, CONTENT_TYPE_NATIVE_SIP_ADDRESS);
	            builder.withValue(ContactsContract.Data.DATA1, field.value);
	            ops.add(builder.build());
	        }
        }

		// A single Organization row carries both values, which matches loadOrganization reading
		// only the first such row.
		if (org!=null||role!=null) {
			builder = newBuilderInsert(false, rawContactId, Organization.CONTENT_ITEM_TYPE);
			if (org!=null) {
				builder.withValue(Organization.COMPANY, org);
			}
			if (role!=null) {
				builder.withValue(Organization.TITLE, role);
			}
			ops.add(builder.build());				
		}
		
		// Checked exceptions from applyBatch propagate to createRawContact, which wraps them.
		contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);

		ops.clear();
		
		return rawContactUri;
	}
	
	/*
	 * applies the differences between newCard and oldCard to the native contact
	 */
	public List updateNativeContact(long cid, ContactCardSource newCard, ContactCardSource oldCard) {
		// Each diff entry becomes at most one operation: changeType 3 is an update, 1 is an
		// insert, and anything else is a delete. Fields with no mapping, such as N, ROLE and ORG,
		// yield null and are skipped, so this path does not write them. cid is narrowed to int and
		// used by the builders as the RAW_CONTACT_ID value. All operations go into one batch, and
		// a failure is logged while the diff is still returned.
		List diff = ContactCardSource.diff(newCard, oldCard);

		Log.logMessage(TAG, " : updateNativeContact: contactId=", cid);

		// Capacity equals the diff size, the most operations this loop can add.
		ArrayList<ContentProviderOperation> opl = new ArrayList<ContentProviderOperation>(diff.size());
		ContentProviderOperation op;
		Iterator itr = diff.iterator();
		while (itr.hasNext()) {
			VCardField item = (VCardField)itr.next();

			if (item.changeType == 3) {
				// previousCard is the one that needs to be updated
				// this differs from the second term of diff() transformation which is "old" vCard
				oldCard.setType(item.name, item.type);

				// modified
				op = getUpdateOp((int)cid, item);
				if (op!=null) {
					Log.logMessage(TAG, " : updateNativeContact: modified ", item.name);					
				}
			} else if (item.changeType == 1) {
				// inserted
				op = getInsertOps(false, (int)cid, item);
				if (op!=null) {
					Log.logMessage(TAG, " : updateNativeContact: inserted ", item.name);					
				}
			} else {
				// removed
				op = getDeleteOp((int)cid, item);
				if (op!=null) {
					Log.logMessage(TAG, " : updateNativeContact: deleted ", item.name);
				}
			}
			if (op!=null) {
				opl.add(op);
			}
		}
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, opl);
		} catch (Exception e) {
			Log.logExceptionDetails(e, TAG + ": failed to update native contact");
		}
		Log.logMessage(TAG, " : contact updated");
		return diff;
	}

	/**
	 * FN, X-IMPU and IMPP delete every row of their mimetype for the id. EMAIL and ADR match by
	 * converted type, so every row of that type is deleted. Other field names return null and are
	 * skipped by the caller.
	 */
	private ContentProviderOperation getDeleteOp(int cid, VCardField field) {
		ContentProviderOperation.Builder builder = null;

		Log.logMessage(TAG + ": getDeleteOp : field.name = ", field.name);
		
		if("FN".equals(field.name))
		{
			builder = newBuilderDelete(cid, StructuredName.CONTENT_ITEM_TYPE, null, null);
		}
		else 
		if("TEL".equals(field.name))
		{
			// Phone rows are matched by number, so only the number whose value matched is deleted.
			builder = newBuilderDelete(cid, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, field.value);
		}
		else 
		if("ADR".equals(field.name))
		{
			builder = newBuilderDelete(cid, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, String.valueOf(convertAddressTypeToNative(field.type)));
		} 
		else 
		if("EMAIL".equals(field.name))
		{
			builder = newBuilderDelete(cid, Email.CONTENT_ITEM_TYPE, Email.TYPE, String.valueOf(convertEmailTypeToNative(field.type)));
		}
		else 
		if("X-IMPU".equals(field.name)) 
		{
			builder = newBuilderDelete(cid, CONTENT_TYPE_SIP_URI, null, null);
		}
		else
		if("IMPP".equals(field.name))
		{
			builder = newBuilderDelete(cid, CONTENT_TYPE_NATIVE_SIP_ADDRESS, null, null);
		}
		
		ContentProviderOperation op;
		if (builder != null) {
			op = builder.build();
		} else {
			op = null;
		}
		return op;
	}
	
	/**
	 * TEL, EMAIL and ADR select rows by converted type, so the new value is written to every row
	 * of that type. FN, X-IMPU and IMPP update every row of their mimetype. For X-IMPU the value
	 * goes to SipAddress.SIP_ADDRESS, which is the same DATA1 column the insert path writes.
	 */
	private ContentProviderOperation getUpdateOp(int cid, VCardField field) {
		ContentProviderOperation.Builder builder = null;
		try
		{
		    Log.logMessage(TAG + ": getUpdateOp : field.name = ", field.name);
		    Log.logMessage(TAG + ": getUpdateOp : field.value = ", field.value);
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();    
		}
		
		if("FN".equals(field.name))
		{
			builder = newBuilderUpdate(cid, StructuredName.CONTENT_ITEM_TYPE, null, null);
			builder.withValue(StructuredName.DISPLAY_NAME, field.value);
		}
		else 
		if("TEL".equals(field.name))
		{
			builder = newBuilderUpdate(cid, Phone.CONTENT_ITEM_TYPE, Phone.TYPE, String.valueOf(convertPhoneTypeToNative(field.type)));
			builder.withValue(Phone.NUMBER, field.value);
            ContentValues values = new ContentValues();
            // TEL and IMPP updates also clear DATA10 and DATA11 on the matched rows.
            values.putNull(ContactsContract.Data.DATA10);
            values.putNull(ContactsContract.Data.DATA11);
            builder.withValues(values);
        }
		else 
		if("ADR".equals(field.name))
		{
			builder = newBuilderUpdate(cid, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, String.valueOf(convertAddressTypeToNative(field.type)));
			// Both updates and inserts of ADR write field.getDisplayValue(), while
			// createNativeContact writes field.value.
			builder.withValue(StructuredPostal.FORMATTED_ADDRESS, field.getDisplayValue());
		} 
		else 
		if("EMAIL".equals(field.name))
		{
			builder = newBuilderUpdate(cid, Email.CONTENT_ITEM_TYPE, Email.TYPE, String.valueOf(convertEmailTypeToNative(field.type)));
			builder.withValue(Email.DATA, field.value);
		}
		else 
		if("X-IMPU".equals(field.name)) 
		{
			builder = newBuilderUpdate(cid, CONTENT_TYPE_SIP_URI, null, null);
			builder.withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, field.value);
        }
		else 
		if("IMPP".equals(field.name))
		{	
			builder = newBuilderUpdate(cid, CONTENT_TYPE_NATIVE_SIP_ADDRESS, null, null);
            builder.withValue(ContactsContract.Data.DATA1, field.value);
            ContentValues values = new ContentValues();
            values.putNull(ContactsContract.Data.DATA10);
            values.putNull(ContactsContract.Data.DATA11);
            builder.withValues(values);
		}
		ContentProviderOperation op;
		if (builder != null) {
			op = builder.build();
		} else {
			op = null;
		}
		return op;
	}

	/**
	 * With backReference true, cid is read as the index of an earlier operation in the same batch
	 * whose result id is used. The only caller passes false, so cid is used as the literal id.
	 * Unmapped field names return null.
	 */
	private ContentProviderOperation getInsertOps(boolean backReference, int cid, VCardField field) {
		ContentProviderOperation.Builder builder = null;
		if("FN".equals(field.name))
		{
			builder = newBuilderInsert(backReference, cid, StructuredName.CONTENT_ITEM_TYPE);
			builder.withValue(StructuredName.DISPLAY_NAME, field.value);
		}
		else 
		if("TEL".equals(field.name))
		{
			builder = newBuilderInsert(backReference, cid, Phone.CONTENT_ITEM_TYPE);
			builder.withValue(Phone.NUMBER, field.value);
			builder.withValue(Phone.TYPE, convertPhoneTypeToNative(field.type));
			builder.withValue(Phone.LABEL, "");
		}
		else 
		if("ADR".equals(field.name))
		{
			builder = newBuilderInsert(backReference, cid, StructuredPostal.CONTENT_ITEM_TYPE);
			builder.withValue(StructuredPostal.FORMATTED_ADDRESS, field.getDisplayValue());
			builder.withValue(StructuredPostal.TYPE, convertAddressTypeToNative(field.type));
			builder.withValue(StructuredPostal.LABEL, "");
		} 
		else 
		if("EMAIL".equals(field.name))
		{			
			builder = newBuilderInsert(backReference, cid, Email.CONTENT_ITEM_TYPE);
			builder.withValue(Email.DATA, field.value);
			builder.withValue(Email.TYPE, convertEmailTypeToNative(field.type));
			builder.withValue(Email.LABEL, "");
		} 
		else 
		if("X-IMPU".equals(field.name))
		{
			builder = newBuilderInsert(backReference, cid, CONTENT_TYPE_SIP_URI);
			builder.withValue(ContactsContract.Data.DATA1, field.value);
			builder.withValue(ContactsContract.Data.DATA2, "Sip Uri");
			// Same fixed DATA2 and DATA3 texts as createNativeContact writes for X-IMPU rows.
			builder.withValue(ContactsContract.Data.DATA3, "Description field");
			
			Log.logMessage("NativeAddressBookHandler: inserted X_IMPU: value=", field.value);
		}
		else
		if("IMPP".equals(field.name))
		{
			builder = newBuilderInsert(backReference, cid, CONTENT_TYPE_NATIVE_SIP_ADDRESS);
			builder.withValue(ContactsContract.Data.DATA1, field.value);
		}
		
		ContentProviderOperation op;
		if (builder != null) {
			op = builder.build();
		} else {
			op = null;
		}
		return op;
	}
	
	/**
	 * Each Data insert carries the raw contact id, either literal or back-referenced, and the
	 * mimetype; callers add the columns specific to each kind.
	 */
	private ContentProviderOperation.Builder newBuilderInsert(boolean backReference, int cid, String mimeType) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		if (backReference) {
			builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, cid);
		} else {
			builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, cid);
		}
		builder.withValue(ContactsContract.Data.MIMETYPE, mimeType);
		return builder;
	}

	/**
	 * The selection always restricts to raw contact id and mimetype. A non-null secondaryKey adds
	 * an equality on that column, for example Email.TYPE compared to the converted type as a
	 * string.
	 */
	private ContentProviderOperation.Builder newBuilderUpdate(long cid, String mimeType, String secondaryKey, String secondaryValue) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
		String selection;
		String[] whereParameters;
		if (secondaryKey==null) {
			selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			whereParameters = new String[] { String.valueOf(cid), mimeType };
		} else {
			selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?" + " AND "+ secondaryKey + " = ?";
			whereParameters = new String[] { String.valueOf(cid), mimeType, secondaryValue };
		}
		builder.withSelection(selection, whereParameters);
		return builder;
	}
	
	/**
	 * Same selection rules as newBuilderUpdate. With no secondary key, the delete removes every
	 * row of that mimetype for the id.
	 */
	private ContentProviderOperation.Builder newBuilderDelete(long cid, String mimeType, String secondaryKey, String secondaryValue) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
		String selection;
		String[] whereParameters;
		if (secondaryKey==null) {
			selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			whereParameters = new String[] { String.valueOf(cid), mimeType };
		} else {
			selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?" + " AND "+ secondaryKey + " = ?";
			whereParameters = new String[] { String.valueOf(cid), mimeType, secondaryValue };
		}
		builder.withSelection(selection, whereParameters);
		return builder;
	}

	/**
	 * Gets the avatar of the native contact identified by the buddy
	 * @param buddy the buddy
	 * @return the avatar stream, or null
	 */
	public synchronized InputStream getAvatar(Buddy buddy) {
		InputStream avatarStream = null;

		// Returns null when nativeCid is below 0, when the provider gives no stream, or when
		// opening throws, which is logged. The stream is returned open; closing it is up to the
		// caller.
		try {
			if (buddy.nativeCid > -1) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, buddy.nativeCid);
				
				avatarStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
			}

		} catch (Exception e) {
			Log.logExceptionDetails(e, TAG + ": getAvatar: failed to load native avatar");
		}
		return avatarStream;
	}

	public synchronized void deleteBuddy(Buddy buddy) {
		if (buddy.isNative()) {
			String[] whereParams = new String[1];
			whereParams[0] = String.valueOf(buddy.nativeCid);
			// Deletes every raw contact of the contact by CONTACT_ID, which also removes their
			// Data rows. Non-native buddies are ignored.
			int deletedCount = contentResolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?", whereParams);
			Log.logMessage(TAG, " : deleteBuddy: deletedCount=", deletedCount);			
		} else {
			// only native contacts can be edited
		}
	}
	
	/**
	 * Removes one raw contact by its own _ID, not by contact id.
	 */
	public static void deleteRawContactById(ContentResolver contentResolver, long rawContactId) {
		String[] whereParams = new String[1];
		whereParams[0] = String.valueOf(rawContactId);
		int deletedCount = contentResolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?", whereParams);
		Log.logMessage(TAG, " : deleteRawContactById: deletedCount=", deletedCount);			
	}

	/**
	 * Resolves a uid to the contact id the provider currently reports through the lookup uri, and
	 * returns 0 when no row matches. The uid has to be in the form parseUID accepts.
	 */
	public static long getCurrentContactId(ContentResolver contentResolver, String uid) {
		long cid = 0;
		
		String[] parsed = parseUID(uid);
		Uri lookupUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(parsed[1]), parsed[0]);
		if (lookupUri!=null) {
			Cursor c = contentResolver.query(lookupUri, CONTACT_PROJECTION, null, null, null);
			if (c!=null) {
				try {
					if (c.moveToFirst()) {
						cid = c.getLong(0);
					}
				} finally {
					c.close();
				}
			}
		}
		
		return cid;
	}

	/**
	 * Makes sure FN is set before creating the contact. It uses FN if present; otherwise a name
	 * built from X-IMPU through IdentityUtils.getDisplayName with the client's unknown-contact
	 * name; otherwise the literal "contact". The chosen name is written back into the caller's
	 * card. The result is the new raw contact id, taken as the last path segment of the inserted
	 * uri.
	 */
	public synchronized String createRawContact(ContactCardSource vCard) throws OblafenException {
		Uri rawContactUri = null;
		try {
			// make sure name is not null
			String name = vCard.getValue("FN");
			String uri = vCard.getValue("X-IMPU");
			
			if (name == null) {
				name = uri;
				if (name == null) {
					name = "contact";
				} else {
					name = IdentityUtils.getDisplayName(
							name, oblafenClient.getUnknownContactName());
				}
				vCard.setField("FN", name);
			}

			rawContactUri = createNativeContact(vCard);
			String ret = rawContactUri.getLastPathSegment();

			Log.logMessage("NativeAddressBookHandlerImpl: createRawContact: rawContactUri=", rawContactUri, ", rawContactId=", ret);			

			return ret;
		} catch (Exception e) {
			Log.logException(e, "NativeAddressBookHandlerImpl: createBuddy: EXCEPTION");
			// Every failure, including a null uri from the insert, surfaces as OblafenException code
			// 3.
			throw new OblafenException(3, e);
		}
	}

	/**
	 * Returns the CONTACT_ID of a raw contact uri, or -1 when the query is null or returns no row.
	 */
	@Deprecated
	private long getContactIdFromRawContact(Uri rawContactUri) {
		long contactId = -1;
		
		String projection[] = new String[]{ContactsContract.RawContacts.CONTACT_ID};
		Cursor c = contentResolver.query(rawContactUri, projection, null, null, null);
		if (c!=null) {
			try {
				if (c.moveToFirst()) {
					contactId = c.getLong(0);
				}
			} finally {
				c.close();
			}
		}

		return contactId;
	}

	/**
	 * Data column constants are used against the Contacts uri; display_name, lookup and _id are
	 * the same column names in both tables. The Buddy is always built with the synthetic uid, and
	 * a non-null sipUri only replaces the uri and sets kind 0. The result is null when no contact
	 * has that id.
	 */
	private Buddy loadBuddy(long contactId, String sipUri) {
		Buddy ret = null;
		
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(contactId);
		Cursor cursor = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts._ID+"=?", selectionArgs, null);
		try {
			if (cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
				String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));
				int cid = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
				
				// Same uid format as createUID, built inline.
				String nativeUri = "sip:" + lookupKey + "_" + cid + NATIVE_DOMAIN;
				ret = new Buddy(nativeUri);

				if (sipUri==null) {
					ret.kind = 2; // native by phone
					ret.setUri(nativeUri);
				} else {
					ret.kind = 0; // sip
					ret.setUri(sipUri);
				}
				ret.setDisplayName(displayName);
				ret.nativeLookupKey = lookupKey;
				ret.nativeCid = cid;
			}
		} finally {
			cursor.close();
		}
		
		return ret;
	}
	
	//
	// PUBLIC
	//

	public void setListener(NativeAddressBookListener listener) {
		this.listener = listener;
	}

	// loads buddy from phone number
	// returns uid
	public String getBuddyByPhoneNumber(String phoneNumber) {
		// Returns the synthetic uid of the first contact the phone lookup filter returns, or null
		// for null or empty input or when nothing matches.
		String ret = null;

		if (phoneNumber != null && phoneNumber.length() != 0) {
			// Uri.encode escapes the number so characters such as '#' or '/' stay inside one path
			// segment.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor = contentResolver.query(uri, new String[] {
					ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.LOOKUP_KEY},
					null, null, null);

			try {
				if (cursor.moveToFirst()) {
					// PhoneLookup._ID is the contact id, so it goes straight into the uid.
					long cid = cursor.getLong(0);
					String lookupKey = cursor.getString(1);
					StringBuilder sb = new StringBuilder(20);
					sb.append("sip:");
					sb.append(lookupKey);
					sb.append('_');
					sb.append(cid);
					sb.append(NATIVE_DOMAIN);
					ret = sb.toString();
				}
			} finally {
				cursor.close();
			}
		}
		return ret;
	}

	// loads buddies from phone number
	// returns uids
	public ArrayList getBuddiesByPhoneNumber(String phoneNumber) {
		// Returns null for null or empty input but an empty list when nothing matches.
		// getBuddiesBySipUri, by contrast, never returns null.
		ArrayList ret = null;

		if (phoneNumber != null && phoneNumber.length() != 0) {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor = contentResolver.query(uri, new String[] {
					ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.LOOKUP_KEY},
					null, null, null);
			ret = new ArrayList(2); 
			try {
				if (cursor.moveToFirst()) {
					do {
						long cid = cursor.getLong(0);
						String lookupKey = cursor.getString(1);
						StringBuilder sb = new StringBuilder(20);
						sb.append("sip:");
						sb.append(lookupKey);
						sb.append('_');
						sb.append(cid);
						sb.append(NATIVE_DOMAIN);
						ret.add(sb.toString());
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return ret;
	}

	// TODO improve method
	public String getBuddyBySipUri(String uri) {
		// DATA1 and SipAddress.SIP_ADDRESS name the same column, so the selection matches rows
		// whose value equals either the raw uri or its formatToAndroidField form. Only the first
		// match is returned; the result is null on no match or a null cursor.
		String ret = null;
		
		String uri2 = oblafen.Uri.formatToAndroidField(uri);
		
		String[] projection = new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY};
		String sip = CONTENT_TYPE_NATIVE_SIP_ADDRESS;
		String selectionSip = ContactsContract.Data.MIMETYPE +"=? AND ("+ContactsContract.Data.DATA1 +"=? OR "+ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS +"=?)";
		String[] selectionArgsSip = new String[] {sip, uri, uri2};
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, 
				selectionSip, selectionArgsSip, null);
		if (cursor!=null) {
			try {
				if (cursor.moveToFirst()) {
					long cid = cursor.getLong(0);
					String lookupKey = cursor.getString(1);
					StringBuilder sb = new StringBuilder(20);
					sb.append("sip:");
					sb.append(lookupKey);
					sb.append('_');
					sb.append(cid);
					sb.append(NATIVE_DOMAIN);
					ret = sb.toString();
				}
			} finally {
				cursor.close();
			}
		}
		
		return ret;
	}

	/**
	 * Same query as getBuddyBySipUri, but it collects every match and returns an empty list
	 * instead of null.
	 */
	public ArrayList getBuddiesBySipUri(String uri) {
        String uri2 = oblafen.Uri.formatToAndroidField(uri);
        
        String[] projection = new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY};
        String sip = CONTENT_TYPE_NATIVE_SIP_ADDRESS;
        String selectionSip = ContactsContract.Data.MIMETYPE +"=? AND ("+ContactsContract.Data.DATA1 +"=? OR "+ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS +"=?)";
        String[] selectionArgsSip = new String[] {sip, uri, uri2};
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, 
                selectionSip, selectionArgsSip, null);
        ArrayList ret = new ArrayList(2);
        if (cursor!=null) {
        	try {
                if (cursor.moveToFirst()) {
                    do {
                        long cid = cursor.getLong(0);
                        String lookupKey = cursor.getString(1);
                        StringBuilder sb = new StringBuilder(20);
                        sb.append("sip:");
                        sb.append(lookupKey);
                        sb.append('_');
                        sb.append(cid);
                        sb.append(NATIVE_DOMAIN);
                        ret.add(sb.toString());
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

	//
	// PRIVATE
	//

	private void logContactsDataDb(int cid) {
		// cid 0 dumps every Data row; any other value limits the dump to that contact. Photo rows
		// are always excluded, with the mimetype written as a quoted literal rather than a bound
		// argument.
		String where;
		String[] selectionArgs;
		if (cid==0) {
			where = ContactsContract.Data.MIMETYPE + "!=\"" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE+"\"";
			selectionArgs=null;
		} else {
			where = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "!=\"" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE+"\"";
			selectionArgs = new String[] {String.valueOf(cid)};
		}
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, selectionArgs, null);
		DatabaseController.logCursor(cursor);
		cursor.close();
	}
	
	// non essential
	public static void logRawContactsDb(ContentResolver contentResolver) {
		// Dumps every raw contact row through DatabaseController.logCursor; the instance method
		// below does the same with the handler's resolver.
		Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
		DatabaseController.logCursor(cursor);
		cursor.close();
	}
	
	// non essential
	private void logRawContactsDb() {
		Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
		DatabaseController.logCursor(cursor);
		cursor.close();
	}
	
	// non essential
	private void logContactsDb() {
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		DatabaseController.logCursor(cursor);
		cursor.close();
	}
	
	/**
	 * A null etag deletes every etag row of the contact by CONTACT_ID. Otherwise each raw contact
	 * in the array has its etag row updated, or gets a new one when the update touched no rows.
	 * Non-native buddies are skipped.
	 */
	private void storeAvatarEtag(Buddy buddy, long[] rawContactId, String etag) {
		if (buddy.isNative()) {
			int cid = buddy.nativeCid;
			if (etag==null) {
				// delete all etags for this cid
				deleteAvatarEtag(cid);
			} else {
				// update etag if exist
				// insert etag if does not exist
				for (int i=0; i<rawContactId.length; i++) {
					int count = updateAvatarEtag(rawContactId[i], etag);
					if (count==0) {
						// this raw contact has no etag entries
						insertAvatarEtag(rawContactId[i], etag);
					}
				}
			}
		}
	}

	private void insertAvatarEtag(long rawContactId, String etag) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, CONTENT_TYPE_AVATAR_ETAG);
		values.put(ContactsContract.Data.DATA1, etag);
		
		Uri uri = contentResolver.insert(Data.CONTENT_URI, values);
		Log.logMessage(TAG, " : insertAvatarEtag: inserted on uri=", uri);
	}
	
	private int updateAvatarEtag(long rawContactId, String etag) {
		ContentValues values = new ContentValues();
        // Note.NOTE is the DATA1 column, the same one insertAvatarEtag writes and getAvatarEtag
        // reads.
        values.put(ContactsContract.CommonDataKinds.Note.NOTE, etag);

        String[] whereParams = new String[2];
        whereParams[0] = String.valueOf(rawContactId);
        whereParams[1] = CONTENT_TYPE_AVATAR_ETAG;

		int count = contentResolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", whereParams);
		Log.logMessage(TAG, " : updateAvatarEtag: updatedCount=", count);
		return count;
	}

	private void deleteAvatarEtag(int cid) {
		String[] whereParams = new String[2];
		whereParams[0] = String.valueOf(cid);
		whereParams[1] = CONTENT_TYPE_AVATAR_ETAG;
		// Matches by contact id, so etag rows on every raw contact of the contact go at once.
		int count = contentResolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", whereParams);
		Log.logMessage(TAG, " : deleteAvatarEtag: deleted etag, rows=", count);			
	}

	/**
	 * Returns one etag per matching row across all raw contacts of the contact. The result is
	 * null, never an empty array, when the buddy is not native, the query fails or no etag is
	 * stored.
	 */
	public String[] getAvatarEtag(Buddy buddy) {
		String[] ret = null;
		if (buddy.isNative()) {
			final String[] projection = new String[] { ContactsContract.Data.DATA1 };
			final String[] selection = new String[] { String.valueOf(buddy.nativeCid), CONTENT_TYPE_AVATAR_ETAG };
			final Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", selection, null);

			if (cursor!=null) {
				try {
					if (cursor.moveToFirst()) {
						ret = new String[cursor.getCount()];
						int counter = 0;
						do {
							ret[counter++] = cursor.getString(0);
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}
		return ret;
	}

    /**
     * Loads the service caps of all contacts, which also notifies the listener, and returns them
     * as an array. A null result or any Throwable gives an empty array.
     */
    private Object[] loadServiceCapsArray() {
        try {
            Log.log(TAG + ": loadServiceCaps: start"); 

            final List list = loadServiceCaps(true, -1);

            Log.log(TAG + ": loadServiceCaps: done");

            if (list != null) {
                return list.toArray();
            }
        } catch (Throwable e) {
            Log.log(TAG + ": loadServiceCaps: done, exception");
            e.printStackTrace();
        }
        return new Object[]{};
    }

    /**
     * Times loadServiceCapsString and returns its flat uri/uid pairs. A null result or any
     * Throwable gives an empty array.
     */
    private String[] loadAddressBook() {
        try {
            final long start = System.currentTimeMillis();
            Log.log(TAG + ": loadAddressBook: start");

            String[] ret;
            ret = loadServiceCapsString();

            final long duration = System.currentTimeMillis() - start;
            Log.log(TAG + ": loadAddressBook: done: PERF=", duration);

            if (ret != null) {
                return ret;
            }
        } catch (Throwable e) {
            Log.log(TAG + ": loadAddressBook: done, exception");
            e.printStackTrace();
        }
        return new String[]{};
    }

    protected int isPollingContacts() {
    	return isPollingContacts;
    }
    
    /**
     * Stores the new state before notifying, so isPollingContacts() already reports it inside the
     * callback. Listener exceptions are swallowed and the stored state is kept.
     */
    private void onContactPolling(int polling) {
        try {
            Log.logMessage(TAG, " : onContactPolling: polling=", polling);
            isPollingContacts = polling;
            if (listener != null) {
                try {
                    listener.onPollingContactStatusChanged(polling);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
	 * Loads the URIs of the phone numbers and sip addresses of your contacts
	 * and passes them to the listener.
	 * @param isAll true to load all contacts, false to load only the given contact
	 * @param cid the contact id, used when isAll is false
	 * @return the uris, or null on failure.
	 */
	private List loadServiceCaps(boolean isAll, int cid) {
		// With isAll false the rows are limited to one contact. Phone.CONTACT_ID is the same
		// column as Data.CONTACT_ID, so the filter also applies to SIP address rows. The listener
		// gets the list before it is returned, and a null cursor or any Throwable gives null.
		try {
            Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: start");
			String selection = "(" + Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?)";
			String[] selectionArgs;
			if (isAll) {
				selectionArgs = new String[]{Phone.CONTENT_ITEM_TYPE, CONTENT_TYPE_NATIVE_SIP_ADDRESS};
			} else {
				selection = selection + " AND " + Phone.CONTACT_ID + "=?";
				selectionArgs = new String[]{Phone.CONTENT_ITEM_TYPE, CONTENT_TYPE_NATIVE_SIP_ADDRESS, String.valueOf(cid)};
			}

			Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, selection, selectionArgs, null);
            Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: query performed");            

			if (cursor!=null) {
				try {
					List ret = new ArrayList(cursor.getCount());
					if (cursor.moveToFirst()) {
						do {
							String phoneNumberAsEntered;
						    String uri;

						    String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));

						    if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equalsIgnoreCase(mimeType)) {

						        phoneNumberAsEntered = cursor.getString(cursor.getColumnIndex(Data.DATA1));
	                            // SIP address rows are normalized by formatAndroidSipUriField;
	                            // phone rows go through the client's number formatter below.
	                            uri = oblafen.Uri.formatAndroidSipUriField(phoneNumberAsEntered);
	                            
						    } else {
						        phoneNumberAsEntered = cursor.getString(cursor.getColumnIndex(Data.DATA1));
	                            uri = oblafenClient.formatUriFromPhoneNumber(phoneNumberAsEntered);
						    }

						    // Rows whose uri comes out null are dropped, so the list can be
						    // shorter than the cursor.
						    if (uri != null) {
                                oblafen.Uri existing = new oblafen.Uri(uri, phoneNumberAsEntered);
                                // extra holds the Data row _id, and buddyUID holds the synthetic
                                // uid from the row's contact id and lookup key.
                                existing.extra = cursor.getInt(cursor.getColumnIndex(Data._ID));
                                existing.buddyUID = createUID(cursor.getInt(cursor.getColumnIndex(Data.CONTACT_ID)), cursor.getString(cursor.getColumnIndex(Data.LOOKUP_KEY)));
                                // The type is read from DATA2 and mapped through convertPhoneType,
                                // so anything not home, mobile or work becomes 64.
                                existing.type = convertPhoneType(cursor.getInt(cursor.getColumnIndex(Data.DATA2)));
                                ret.add(existing);
                            }
						} while (cursor.moveToNext());
					}
                    Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: loop completed");
					if (listener != null) {
						try {
                            Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: invoking listener...");
							listener.onUriListLoaded(ret);
                            Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: invoking listener done");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return ret;
				} finally {
					cursor.close();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Returns a flat array of pairs, [uri0, uid0, uri1, uid1, ...], with two entries per matching
     * Data row, so 3 rows give length 6. With native SIP enabled, phone and SIP address rows are
     * read and only the SIP values are normalized. Otherwise only phone rows are read. In both
     * modes phone numbers are returned as stored. The result is null when there are no rows, the
     * cursor is null or anything throws.
     */
    private String[] loadServiceCapsString() {
        try {
            Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: start: isNativeSipUriEnabled=", isNativeSipUriEnabled);
            final long start = System.currentTimeMillis();
            
            String[] projection;
            String selection;
            String[] selectionArgs;

            if (isNativeSipUriEnabled) {
                // DATA1 appears twice; getColumnIndex returns a single index for that name, so
                // uriIdx and dataIdx point at the same column.
                projection = new String[] {Data.MIMETYPE, Data.CONTACT_ID, Data.LOOKUP_KEY, Data.DATA1, Data.DATA1};

                selection = "(" + Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?)";
                selectionArgs = new String[]{Phone.CONTENT_ITEM_TYPE, CONTENT_TYPE_NATIVE_SIP_ADDRESS};
            } else {
                projection = new String[] {Data.CONTACT_ID, Data.LOOKUP_KEY, Data.DATA1};

                selection = Data.MIMETYPE + "=?";
                selectionArgs = new String[] {Phone.CONTENT_ITEM_TYPE};
            }
            
            Cursor cursor = contentResolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
            Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: query performed: ", (System.currentTimeMillis()-start));            

            if (cursor!=null) {
                String[] ret = null;
                try {
                    if (cursor.moveToFirst()) {
                        // pairs of (uri, uid)
                        ret = new String[cursor.getCount()*2];
                        int counter = 0;
                        if (isNativeSipUriEnabled) {
                            int uriIdx = cursor.getColumnIndex(Data.DATA1);
                            int cidIdx = cursor.getColumnIndex(Data.CONTACT_ID);
                            int keyIdx = cursor.getColumnIndex(Data.LOOKUP_KEY);
                            int typeIdx = cursor.getColumnIndex(Data.MIMETYPE);
                            int dataIdx = cursor.getColumnIndex(Data.DATA1);

                            do {
                                String uri;
                                String mimeType = cursor.getString(typeIdx);
                                
                                if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equalsIgnoreCase(mimeType)) {
                                    uri = oblafen.Uri.formatAndroidSipUriField(cursor.getString(dataIdx));
                                } else {
                                    uri = cursor.getString(uriIdx); 
                                }

                                int cid = cursor.getInt(cidIdx);
                                String uid = "sip:"+cursor.getString(keyIdx)+"_"+cid+NATIVE_DOMAIN;
                                
                                ret[counter++] = uri;
                                ret[counter++] = uid;
                                
                            } while (cursor.moveToNext());
                        } else {
                            int uriIdx = cursor.getColumnIndex(Data.DATA1);
                            int cidIdx = cursor.getColumnIndex(Data.CONTACT_ID);
                            int keyIdx = cursor.getColumnIndex(Data.LOOKUP_KEY);
                            StringBuilder sb = new StringBuilder(30);

                            do {
                                String uri = cursor.getString(uriIdx); 
                                int cid = cursor.getInt(cidIdx);
                                String key = cursor.getString(keyIdx);

                                // One builder is reset for each row instead of allocating a new
                                // one.
                                sb.setLength(0);
                                sb.append("sip:");
                                sb.append(key);
                                sb.append('_');
                                sb.append(cid);
                                sb.append(NATIVE_DOMAIN);
                                String uid = sb.toString();

                                ret[counter++] = uri;
                                ret[counter++] = uid;
                                
                            } while (cursor.moveToNext());
                        }
                    }
                    Log.logMessage("NativeAddressBookHandlerImp: loadServiceCaps: loop completed: size=", (ret==null)?null:ret.length+", PERF="+(System.currentTimeMillis()-start));
                    return ret;
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

	private static String createUID(int cid, String lookupKey) {
		StringBuilder sb = new StringBuilder();
		sb.append("sip:");
		sb.append(lookupKey);
		sb.append('_');
		sb.append(cid);
		sb.append(NATIVE_DOMAIN);
		return sb.toString();
	}

	public static String[] parseUID(String uid) {
		String[] ret = null;
		
		// skip the "sip:" scheme
		String tmp = uid.substring(4);
		int sepIdx = tmp.lastIndexOf('_');
		int atIdx = tmp.lastIndexOf('@');
		if (sepIdx>-1 && atIdx>sepIdx) {
			String lookupKey = tmp.substring(0, sepIdx);
			String cidStr = tmp.substring(sepIdx+1, atIdx);
			
			ret = new String[2];
			ret[0]=lookupKey;
			ret[1]=cidStr;
		}
		
		return ret;
	}
	
	/**
	 * Null when parseUID rejects the uid; a non-numeric id part throws NumberFormatException.
	 */
	public static Uri getLookupUri(String uid) {
		Uri uri = null;
		
		String[] parsed = parseUID(uid);
		if (parsed!=null) {
			uri = ContactsContract.Contacts.getLookupUri(Long.parseLong(parsed[1]), parsed[0]);
		}

		return uri;
	}

	public ContactCardSource getRawContactVCard(ContentResolver contentResolver, long rawContactId) {
	    return getRawContactVCard(contentResolver, rawContactId, false);
	}
	
	/**
	 * Reads every Data row of one raw contact. calloutForced selects
	 * populateVCardFromCursorForCab, which writes all five N parts and falls back to other fields
	 * for FN; otherwise populateVCardFromCursor is used. Exceptions are printed, and the card,
	 * possibly empty, is still returned.
	 */
	public ContactCardSource getRawContactVCard(ContentResolver contentResolver, long rawContactId, boolean calloutForced) {
		final long start = System.currentTimeMillis();
		ContactCardSource ret = new ContactCardSource();
	    try {
	        Uri dataUri = ContactsContract.Data.CONTENT_URI;
	        String[] projection = null;
	        
	        String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?";
	        String[] selectionArgsSipUri = new String[] {String.valueOf(rawContactId)};
	        Cursor cursor = contentResolver.query(dataUri, projection, selection, selectionArgsSipUri, null);

	        if (cursor != null) {
	        	try {
                	if (cursor.moveToFirst()) {
						if (calloutForced) {
							populateVCardFromCursorForCab(ret, cursor);
                        } else {
                            populateVCardFromCursor(ret, cursor, false);
                        }
	        		}
	        	} finally {
	        		cursor.close();
	        	}
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
		final long duration = System.currentTimeMillis() - start;
		Log.logMessage("ContactHelper: getVCard: duration=", duration);

	    return ret;
	}
	
	
	public String getVCardUsingAndroidFormatter (ContentResolver contentResolver, String lookup) throws IOException {
		// Opens the provider's vCard export for the lookup key, sizes the buffer to the declared
		// length, does a single read, and decodes the bytes with the platform default charset.
		// IOException from opening or reading propagates.
		Uri selectedContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup);

		AssetFileDescriptor fd;
		fd = contentResolver.openAssetFileDescriptor(selectedContactUri, "r");
		FileInputStream fis = fd.createInputStream();
		byte[] buf = new byte[(int) fd.getDeclaredLength()];
		fis.read(buf);
		return new String(buf);
	}

	//
	// PROCESSING CURSORS
	//

	public ContactCardSource getVCard(ContentResolver contentResolver, Uri contactUri) {
		// The uri has to yield Data-style rows with RAW_CONTACT_ID and MIMETYPE columns, since
		// populateVCardFromCursor looks them up with getColumnIndexOrThrow. Only the rows of the
		// first raw contact become fields, and errors leave an empty card.
		final long start = System.currentTimeMillis();

		ContactCardSource ret = new ContactCardSource();
		
		try {
			Cursor cursor = contentResolver.query(contactUri, null, null, null, null);
			
			if (cursor!=null) {
				try {
					if ( cursor.moveToFirst()) {
						populateVCardFromCursor(ret,cursor, false);
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final long duration = System.currentTimeMillis() - start;
		Log.logMessage("ContactHelper: getVCard: duration=", duration);

		return ret;
	}

	/**
	 * Null becomes empty and each ';' is escaped. For example, "Smith;Jr" becomes "Smith\;Jr",
	 * which can sit inside the ';'-separated N value and be split back by createNativeContact.
	 */
	private static String formatNamePart(String token) {
        // Escape literal ";" chars.
        return token == null ? "" : token.replace(";", "\\;");
    }
	
	/**
	 * True for null, empty and whitespace-only strings.
	 */
	private static boolean isEmptyString(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads RAW_CONTACT_ID at the cursor's current position before moving to the first row, so the
	 * cursor must already be on a row. If the first row belongs to a different raw contact, the
	 * result is null. Only the first row becomes fields: a row that is not a name first adds FN
	 * from its display name, then adds the field for its own kind.
	 */
	public static ContactCardSource getVCardFromCursorForNab(Cursor cursor) {
		Log.logMessage(TAG, " : getVCardFromCursorForNab");
		
		final String FN = "FN";
		
	    ContactCardSource vCard = new ContactCardSource();
	    long currentRawContactId = cursor.getLong(cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
	    Log.logCursorInfo(cursor);
	    if (cursor.moveToFirst()) {
	        long rawContactId = cursor.getLong(cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
	        if (rawContactId != currentRawContactId) {
	            vCard = null; //Not a single vCard.
	        } else {
	            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
				Log.logMessage(TAG, " : populateVCardFromCursorForCab: mimeType = ", mimeType);
				if (!StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					Log.logMessage(TAG, " : populateVCardFromCursorForCab: ", FN, " = ", TextUtils.isEmpty(vCard.getValue(FN)));
					if (TextUtils.isEmpty(vCard.getValue(FN))) {
						VCardField fnEntry = new VCardField();
						fnEntry.name = FN;
						fnEntry.value = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
						Log.logMessage(TAG, " : populateVCardFromCursorForCab: ", FN, " = ", cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME)));
						vCard.addField(fnEntry);
					}
				}
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					VCardField fnEntry = new VCardField();
					fnEntry.name = FN;
					fnEntry.value = cursor.getString(cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME));
					boolean hasName = !TextUtils.isEmpty(vCard.getValue(FN));
	                String fName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
	                String mName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
	                String lName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
	            
	                if (fnEntry.value == null || fnEntry.value.length() == 0) {
	                    ArrayList names = new ArrayList();
	                    if (fName != null) {
	                        names.add(fName);
	                    }

	                    if (mName != null) {
	                        names.add(mName);
	                    }

	                    if (lName != null) {
	                        names.add(lName);
	                    }
						// Without a display name, FN becomes given, middle and family joined by
						// spaces. For example, "Jane", null and "Doe" give "Jane Doe".
						fnEntry.value = TextUtils.join(" ", names.toArray());
	                }
	                vCard.addField(fnEntry);
	            
					StringBuilder nameValue = new StringBuilder();
					nameValue.append(formatNamePart(lName));
					nameValue.append(";");
					nameValue.append(formatNamePart(fName));
	            
	                // N holds family;given. When both parts are null it would be just ";", so it
	                // is omitted.
	                if (!nameValue.toString().equals(";")) {
						VCardField xnameEntry = new VCardField();
						xnameEntry.name = "N";
						xnameEntry.value = nameValue.toString();
						vCard.addField(xnameEntry);
	                }
	            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					VCardField entry = new VCardField();
					entry.name = "TEL";
					entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
					entry.type = convertPhoneType(cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE)));
					vCard.addField(entry);
	            } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					VCardField entry = new VCardField();
					entry.name = "EMAIL";
					entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Email.DATA));
					entry.type = convertEmailType(cursor.getInt(cursor.getColumnIndexOrThrow(Email.TYPE)));
					vCard.addField(entry);
	            } else if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equals(mimeType)) {
					VCardField entry = new VCardField();
					entry.name = "IMPP";
					entry.value = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
					vCard.addField(entry);
	            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
	                int type = cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE));
						type = convertAddressType(type);
	                String address = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)).replace("\n", ";");
					
					VCardField entry = new VCardField();
					entry.type = type;
					entry.name = "ADR";
					entry.value = address;
					vCard.addField(entry);
	            } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
	                String company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY));
	                String job_title = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE));                

					if (job_title!=null) {
						VCardField entry = new VCardField();
						entry.name = "ROLE";
						entry.value = job_title;
						vCard.addField(entry); 
	                }
					if (company!=null) {
						VCardField entry = new VCardField();
						entry.name = "ORG";
						entry.value = company;
						vCard.addField(entry);
	                }
	            }
	        }
	    }

	    return vCard;
	}

	/**
	 * Walks every row from the current position with a do-while, so the cursor must already be on
	 * a row. Each row adds fields for its kind. When no FN exists yet, FN is taken from the row's
	 * display name. The first value of another kind seen while no name is known is remembered in
	 * displayName and added as FN at the end if no name was found.
	 */
	public static void populateVCardFromCursorForCab(ContactCardSource vCard, Cursor cursor) {
		Log.logMessage(TAG, " : populateVCardFromCursorForCab");

		final String FN = "FN";
		
		boolean hasName = false;
		String displayName = null;
		do {
			String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
			Log.logMessage(TAG, " : populateVCardFromCursorForCab: mimeType = ", mimeType);
			if (!StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && !hasName) {
				Log.logMessage(TAG, " : populateVCardFromCursorForCab: ", FN, " = ", TextUtils.isEmpty(vCard.getValue(FN)));
				if (TextUtils.isEmpty(vCard.getValue(FN))) {
					VCardField fnEntry = new VCardField();
					fnEntry.name = FN;
					fnEntry.value = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
					Log.logMessage(TAG, " : populateVCardFromCursorForCab: ", FN, " = ", cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME)));
					vCard.addField(fnEntry);
					if (!TextUtils.isEmpty(fnEntry.value)) {
						hasName = true;
					}
				}
			}
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
				VCardField fnEntry = new VCardField();
				fnEntry.name = FN;
				fnEntry.value = cursor.getString(cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME));
				String fName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
				String mName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
				String lName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
				String prefix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
				String suffix = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));

				if (fnEntry.value == null || fnEntry.value.length() == 0) {
					ArrayList names = new ArrayList();
					if (suffix != null) {
						names.add(suffix);
					}
					if (lName != null) {
						names.add(lName);
					}
					if (mName != null) {
						names.add(mName);
					}
					if (fName != null) {
						names.add(fName);
					}
					if (prefix != null) {
						names.add(prefix);
					}
					// The fallback order here is suffix, family, middle, given, prefix. For
					// example, family "Doe" and given "Jane" give "Doe Jane".
					fnEntry.value = TextUtils.join(" ", names.toArray());
					displayName = fnEntry.value;
				}
				if (!TextUtils.isEmpty(displayName)) {
					hasName = true;
				}
				vCard.addField(fnEntry);
				
				// N carries five parts in the order family;given;middle;prefix;suffix, for example
				// "Doe;Jane;;;" when only family and given exist. It is added only when some part
				// is non-blank once the separators are removed.
				StringBuilder nameValue = new StringBuilder();
				nameValue.append(formatNamePart(lName));
				nameValue.append(";");
				nameValue.append(formatNamePart(fName));
				nameValue.append(";");
				nameValue.append(formatNamePart(mName));
				nameValue.append(";");
				nameValue.append(formatNamePart(prefix));
				nameValue.append(";");
				nameValue.append(formatNamePart(suffix));
				if (!TextUtils.isEmpty(nameValue.toString().replace(";", "").trim())) {
					Log.logMessage(TAG, " : populateVCardFromCursorForCab: nameValue = ", nameValue.toString());
					VCardField xnameEntry = new VCardField();
					xnameEntry.name = "N";
					xnameEntry.value = nameValue.toString();
					vCard.addField(xnameEntry);
				}
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				VCardField entry = new VCardField();
				entry.name = "TEL";
				entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
				entry.type = convertPhoneType(cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE)));
				vCard.addField(entry);
				// The first TEL, EMAIL, IMPP, ADR, ROLE or ORG value seen while hasName is false
				// becomes the fallback display name; later values do not replace it.
				if (!hasName && TextUtils.isEmpty(displayName)) {
					displayName = entry.value;
				}
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
				VCardField entry = new VCardField();
				entry.name = "EMAIL";
				entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Email.DATA));
				entry.type = convertEmailType(cursor.getInt(cursor.getColumnIndexOrThrow(Email.TYPE)));
				vCard.addField(entry);
				if (!hasName && TextUtils.isEmpty(displayName)) {
					displayName = entry.value;
				}
			} else if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equals(mimeType)) {
				VCardField entry = new VCardField();
				entry.name = "IMPP";
				entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA1));
				vCard.addField(entry);
				if (!hasName && TextUtils.isEmpty(displayName)) {
					displayName = entry.value;
				}
				
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE));
				String address = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)).replace("\n", ";");
				
				VCardField entry = new VCardField();
				entry.type = convertAddressType(type);
				entry.name = "ADR";
				entry.value = address;
				vCard.addField(entry);
				if (!hasName && TextUtils.isEmpty(displayName)) {
					displayName = entry.value;
				}
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
				String company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY));
				String job_title = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE));                
				
				if (job_title!=null) {
					VCardField entry = new VCardField();
					entry.name = "ROLE";
					entry.value = job_title;
					vCard.addField(entry); 
					if (!hasName && TextUtils.isEmpty(displayName)) {
						displayName = entry.value;
					}
				}
				if (company!=null) {
					VCardField entry = new VCardField();
					entry.name = "ORG";
					entry.value = company;
					vCard.addField(entry);
					if (!hasName && TextUtils.isEmpty(displayName)) {
						displayName = entry.value;
					}
				}
			}
		} while (cursor.moveToNext());
		Log.logMessage(TAG, " : populateVCardFromCursorForCab: hasName = ", hasName, ", displayName = ", displayName);
		// The fallback FN is added only when no name was ever set and some other field supplied a
		// value.
		if (!hasName && !TextUtils.isEmpty(displayName)) {
			VCardField fnEntry = new VCardField();
			fnEntry.name = FN;
			fnEntry.value = displayName;
			vCard.addField(fnEntry);
		}
	}
	
	// reads the rows of the current raw contact, leaving the cursor on the next raw contact
	private static void populateVCardFromCursor(ContactCardSource vCard, Cursor cursor, boolean include_nativeId) {
		// Relies on rows being grouped by RAW_CONTACT_ID, which getAllPhoneContacts ensures by
		// ordering on that column. After the last row the cursor ends past the end, which the
		// caller detects with isAfterLast. include_nativeId adds the raw contact id as
		// X-NATIVE-ID.
		long currentRawContactId = cursor.getLong(cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID));
		if (include_nativeId) {
			vCard.setField("X-NATIVE-ID", String.valueOf(currentRawContactId)); 
		}
		
		while (cursor.getLong(cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID)) == currentRawContactId) {
			String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
				VCardField fnEntry = new VCardField();
				fnEntry.name = "FN";
				fnEntry.value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
				String fName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
				String mName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
				String lName = cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));

				if (fnEntry.value == null || fnEntry.value.length() == 0) {
					ArrayList names = new ArrayList();
					if (fName != null) {
						names.add(fName);
					}

					if (mName != null) {
						names.add(mName);
					}

					if (lName != null) {
						names.add(lName);
					}

					fnEntry.value = TextUtils.join(" ", names.toArray());
				}

				vCard.addField(fnEntry);

				StringBuilder nameValue = new StringBuilder();
				nameValue.append(formatNamePart(lName));
				nameValue.append(";");
				nameValue.append(formatNamePart(fName));

				VCardField xnameEntry = new VCardField();
				xnameEntry.name = "N"; 
				xnameEntry.value = nameValue.toString();

				// Only family;given here, two parts, while the Cab variant writes five.
				if (!nameValue.toString().equals(";")) {
					vCard.addField(xnameEntry);
				}
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				VCardField entry = new VCardField();
				entry.name = "TEL";
				entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
				entry.type = convertPhoneType(cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE)));
				vCard.addField(entry);
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
				VCardField entry = new VCardField();
				entry.name = "EMAIL";
				entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Email.DATA));
				entry.type = convertEmailType(cursor.getInt(cursor.getColumnIndexOrThrow(Email.TYPE)));
				vCard.addField(entry);
			} else if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equals(mimeType)) {
				VCardField entry = new VCardField();
				entry.name = "IMPP";
				entry.value = cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA1));
				vCard.addField(entry); 
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE));
				// Newlines in the formatted address become ';', the same as in loadAddresses.
				String address = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)).replace("\n", ";");

				VCardField entry = new VCardField();
				entry.type = convertAddressType(type);
				entry.name = "ADR";
				entry.value = address;
				vCard.addField(entry);
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
				String company = cursor.getString(cursor.getColumnIndexOrThrow(Organization.COMPANY));
				String job_title = cursor.getString(cursor.getColumnIndexOrThrow(Organization.TITLE));                // Get the job title.

				if (job_title!=null) {
					VCardField entry = new VCardField();
					entry.name = "ROLE";
					entry.value = job_title;
					vCard.addField(entry); 
				}
				if (company!=null) {
					VCardField entry = new VCardField();
					entry.name = "ORG";
					entry.value = company;
					vCard.addField(entry);
				}
			}
			
			// stop at the end of the cursor
			if (!cursor.moveToNext()) { 
				break;
			}
		}
		return;
	}


	/**
	 * Return all contact data's rows as VCard strings. The rows
	 * are ordered by raw_contact_id.
	 * 
	 * @param resolver
	 * @return the VCard strings
	 */
	public static ArrayList getAllPhoneContacts(ContentResolver resolver) {
		// Reads every Data row ordered by raw contact id and turns each raw contact's run of rows
		// into one card. populateVCardFromCursor advances the cursor, so the loop needs no
		// moveToNext. Only cards with a non-empty FN are kept, and X-NATIVE-ID is always present
		// because include_nativeId is true. The result is an empty list, not null, when the query
		// fails.
		Log.logMessage("NativeAddressBookHandlerImpl", " : getAllPhoneContacts");
			
		final long start = System.currentTimeMillis();
		
		ArrayList ret = null;
	
		String projection[] = null;
		Uri entityUri = ContactsContract.Data.CONTENT_URI;
		String orderBy = Data.RAW_CONTACT_ID;
	    
		
		String accountTypes[] = { ACCOUNT_TYPE_HTC, 
		                          ACCOUNT_TYPE_SAMSUNG,
	                              ACCOUNT_TYPE_LG };
		
		Log.logMessage("NativeAddressBookHandlerImpl", " : getAllPhoneContacts : entityUri = ", entityUri);
		Log.logMessage("NativeAddressBookHandlerImpl", " : getAllPhoneContacts : orderBy = ", orderBy);
		
		Cursor c = resolver.query(entityUri, projection, null, null, orderBy);
		
		Log.logMessage("NativeAddressBookHandlerImpl", " : getAllPhoneContacts : cursor = ", c);
	
		if (c != null) {
			Log.logMessage("NativeAddressBookHandlerImpl", " : getAllPhoneContacts : cursor.getCount() = ", c.getCount());
			try {
				ret = new ArrayList(c.getCount());
				
				if (c.moveToFirst()) {
					do {
	                    ContactCardSource card = new ContactCardSource();
	                    populateVCardFromCursor(card, c, true);
	                    
	                    Log.logMessage(TAG, " : VCARD FN =", card.getValue("FN"), ", X-NATIVE-ID=", card.getValue("X-NATIVE-ID"));
	                    
	                    String name = card.getValue("FN");
	                    String nativeID = card.getValue("X-NATIVE-ID");
	                    
	                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(nativeID)) 
	                    {
	                        ret.add(card.toString());
	                    }
	                    
	                    Log.logMessage("NativeAddressBookHandlerImpl", " : returning VCARD=" + card.toString());
					} while (!c.isAfterLast());
				}
			} finally {
				c.close();
			}
		}
		if (ret==null) {
			ret = new ArrayList(0);
		}
		
		final long duration = System.currentTimeMillis() - start;
		Log.logMessage(TAG, " : getAllPhoneContacts : duration=", duration, " count=", ret.size());

		return ret;
	}
	
	/**
	 * Collects the display name of each contact in a visible group, optionally only contacts with
	 * a phone number, sorted by localized display name. These names act as vCard ids, just as
	 * generateVCardId uses FN. The result is an empty list on a null cursor.
	 */
	public static ArrayList getAllContactVCardIds(ContentResolver resolver, boolean phoneOnly) {
		ArrayList ret = null;
	
		long start = System.currentTimeMillis();
	
		String where;
		if (phoneOnly) {
			where = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1 AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
		} else {
			where = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
		}
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, where, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		if (c!=null) {
			try {
				ret = new ArrayList(c.getCount());
				if(c.moveToFirst()){
					do {
						int idIdx = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
						ret.add(c.getString(idIdx));  
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}
		
		if (ret==null) {
			ret = new ArrayList(0);
		}
		
		long duration = System.currentTimeMillis() - start;
		Log.logMessage("ContactHelper: getContactList: duration=", duration);

		return ret;
	}

	
	//
	// INTEGRITY
	//

	public static String generateVCardId(ContactCardSource card) {
		// The id is just FN, so two contacts with the same name share an id, and
		// getRawContactIdFromVCardId returns whichever the provider lists first.
		return card.getValue("FN");
	}

    /**
     * Matches Build.MANUFACTURER case-insensitively against HTC, Samsung and LG. Any other maker
     * gives the four-letter string "null", not a null reference.
     */
    private static String getDeviceAccountType() {
        String ret = "null";

        if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_HTC)) {
            ret = ACCOUNT_TYPE_HTC;
        } else if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG)) {
            ret = ACCOUNT_TYPE_SAMSUNG;
        } else if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_LG)) {
            ret = ACCOUNT_TYPE_LG;
        }

        Log.logMessage(TAG, " : getDeviceAccountType: accountType=", ret);

        return ret;
    }

    /**
     * Finds the first non-deleted raw contact whose display_name equals the vCard id, and returns
     * 0 when none matches or the query returns null.
     */
    public long getRawContactIdFromVCardId(ContentResolver resolver, String vCardId) {
        long ret = 0;

        String[] projection = new String[] {ContactsContract.RawContacts._ID};
        String selection = "display_name=? AND "+RawContacts.DELETED+"=?";
        String[] selectionArgs = new String[] {vCardId,  "0"};

        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
        if ( cursor!=null ) {
        	try {
	            if (cursor.moveToFirst()) {
	            	ret = cursor.getLong(0);
	            }
        	} finally {
        		cursor.close();
        	}
        }

        return ret;
    }
}
