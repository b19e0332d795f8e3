package oblafen.contacts;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.contacts.model.AddressContact;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.EmailContact;
import oblafen.contacts.model.EventContact;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.OrganizationContact;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.model.PhotoContact;
import oblafen.contacts.model.SipContact;
import oblafen.contacts.model.WebsiteContact;

/** Helper functions to retrieve textual information for contact. */
public class ContactLookup {

	/**
	 * Utility type map for telephone numbers
	 * @param value0 one type
	 * @return string label associated with one type
	 */
	public static String getPhoneTypeName(int value0) {
		// Values not listed below stay "Unknown".
		String value = "Unknown";

		if (value0 == Phone.TYPE_ASSISTANT)
			value = "Assitant";
		else if (value0 == Phone.TYPE_CALLBACK)
			value = "Callback";
		else if (value0 == Phone.TYPE_CAR)
			value = "Car";
		else if (value0 == Phone.TYPE_COMPANY_MAIN)
			value = "Company";
		else if (value0 == Phone.TYPE_FAX_HOME)
			value = "Fax Home";
		else if (value0 == Phone.TYPE_FAX_WORK)
			value = "Fax Work";
		else if (value0 == Phone.TYPE_HOME)
			value = "Home";
		else if (value0 == Phone.TYPE_ISDN)
			value = "ISDN";
		else if (value0 == Phone.TYPE_MAIN)
			value = "Company Main";
		else if (value0 == Phone.TYPE_MMS)
			value = "MMS";
		else if (value0 == Phone.TYPE_MOBILE)
			value = "Mobile";
		else if (value0 == Phone.TYPE_OTHER)
			value = "Other";
		else if (value0 == Phone.TYPE_OTHER_FAX)
			value = "Other Fax";
		else if (value0 == Phone.TYPE_PAGER)
			value = "Pager";
		else if (value0 == Phone.TYPE_RADIO)
			value = "Radio";
		else if (value0 == Phone.TYPE_TELEX)
			value = "Telex";
		else if (value0 == Phone.TYPE_TTY_TDD)
			value = "TTY";
		else if (value0 == Phone.TYPE_WORK)
			value = "Work";
		else if (value0 == Phone.TYPE_WORK_MOBILE)
			value = "Work Mobile";
		else if (value0 == Phone.TYPE_WORK_PAGER)
			value = "Work Pager";
		return value;
	}

	/**
	 * Map number persona label
	 * @param value0 telehpone title to map in plain form
	 * @return string label as readable
	 */
	public static String getPhoneLabelName(int value0) {
		String value = "unknown";
		// Codes 1 to 5 are the ones applyHeaderTypes writes into numberType; anything else reads
		// "unknown".
		if (value0 == 1)
			value = "direct ln.";
		else if (value0 == 2)
			value = "main ln.";
		else if (value0 == 3)
			value = "mobile";
		else if (value0 == 4)
			value = "home";
		else if (value0 == 5)
			value = "fax";
		return value;
	}

	/**
	 * Email type to email string label
	 * @param value0 type of email
	 * @return string label as readable
	 */
	public static String getEmailTypeName(int value0) {
		String value;
		switch (value0) {
		// 0 is the platform's custom email type. Unknown values fall back to "Other".
		case 0:
			value = "Custom";
			break;
		case Email.TYPE_HOME:
			value = "Home";
			break;
		case Email.TYPE_WORK:
			value = "Work";
			break;
		case Email.TYPE_OTHER:
			value = "Other";
			break;
		case Email.TYPE_MOBILE:
			value = "Mobile";
			break;
		default:
			value = "Other";
			break;
		}
		return value;
	}

	/**
	 * adress type to address string label
	 * @param value0 type
	 * @return string label as readable
	 */
	public static String getAddressTypeName(int value0) {
		String value;
		switch (value0) {
		case 0:
			value = "Custom";
			break;
		case StructuredPostal.TYPE_HOME:
			value = "Home";
			break;
		case StructuredPostal.TYPE_WORK:
			value = "Work";
			break;
		case StructuredPostal.TYPE_OTHER:
			value = "Other";
			break;
		default:
			value = "Other";
			break;
		}

		return value;
	}
	
	/**
	 * event type to event string label
	 * @param value0 type
	 * @return string label as readable
	 */
	public static String getEventTypeName(int value0) {
		// Unmatched values also read "other".
		String value = "other";

		if (value0 == Event.TYPE_BIRTHDAY)
			value = "birthday";
		else if (value0 == Event.TYPE_ANNIVERSARY)
			value = "anniversary";
		else if (value0 == Event.TYPE_OTHER)
			value = "other";

		return value;
	}

	/**
	 * Convert a local address to sips
	 * @param value0 local address number
	 * @return REMOTE sips form for the number
	 */
	public static String toSipUri(String value0) {
		// Call type 0 is passed as the default.
		return toSipUriWithType(value0, 0);
	}
	/**
	 * Convert a telephone number to sip uri
	 * 
	 * @param value0 telehpone number
	 * @param callType a call type
	 * @return a sip url string, or the number unchanged if formatting failed
	 */
	public static String toSipUriWithType(String value0,int callType) {
		OblafenClient client;
		String value = value0;

		// If no client is available, the call below throws NullPointerException, which the catch
		// also turns into returning the input unchanged.
		client = DeviceController.getOblafenClient();
		try {
			String temp = client.formatUriFromPhoneNumber(value0, callType);
			// A bare "sip:" has no user part and counts as a failure, like null or empty. The
			// exception only jumps to the fallback that returns the input.
			if (temp == null || temp.length() == 0 || temp.equals("sip:")) {
				throw new PortalException();
			}
			value = temp;
		} catch (Exception e) {
			Log.log("ContactsDBHelper",
					"formatSIPUriFromPhoneNumber: number formaing error: returning number not formatted" );
		}
		
		return value;
	}

	/**
	 * Name of the contact with a sip uri
	 * 
	 * @param value0 sip uri, or a telephone number formatted with callType first
	 * @param callType a call type
	 * @return the contact's name, or null when no contact has one
	 */
	public static String lookupName(String value0, int callType) {
		if (value0 == null)
			return null;
		String uri = value0.startsWith("sip:") || value0.startsWith("tel:") ? value0 : toSipUriWithType(value0, callType);
		ContactEntry contact = new BroadworksClient(BeamApp.getInstance()).getContactByUri(new oblafen.Uri(uri, null));
		return contact != null && contact.displayName != null && contact.displayName.length() != 0 ? contact.displayName : null;
	}

	/**
	 * Convert a number to its local phone number form
	 * 
	 * @param value0 telehpone number
	 * @return the local number, or the input unchanged if formatting failed
	 */
	public static String toLocalNumber(String value0) {
		OblafenClient client;
		String value = value0;

		client = DeviceController.getOblafenClient();

		// Here a missing client is checked up front, and the input is returned unformatted.
		if (client != null)
			try {
				String temp = client.formatToLocalPhoneNumber(value0);
				if (temp == null) {
					return value;
				}

				if (temp.length() == 0 || temp.equals("sip:"))
					return value;
				value = temp;
			} catch (Exception e) {
				// Errors are printed and the input is returned unchanged.
				e.printStackTrace();
			}
		return value;
	}
	
	/** 
	 * Map which details are for work or personal
	 *
	 * @param cce a ContactDetail object for which to set header
	 */
	public static void applyHeaderTypes(ContactDetail cce) {
		// Most kinds only get headerType set. Phone entries also have numberType and numberLabel
		// rewritten, and addresses have their text extended.
		if (cce.contactType == ContactType.CONTACT_ROOT_TYPE)
			cce.headerType = HeaderType.HEADER_WORK;
		else if (cce.contactType == ContactType.CONTACT_PHONE_TYPE) {
			// The casts rely on type matching the subclass; a mismatched type throws
			// ClassCastException.
			PhoneContact cepc = (PhoneContact) cce;
			// numberType is rewritten to a label code understood by getPhoneLabelName
			if (cepc.numberType == Phone.TYPE_COMPANY_MAIN) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = 2;
			} else if (cepc.numberType == Phone.TYPE_FAX_HOME) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = Phone.TYPE_FAX_HOME;
			} else if (cepc.numberType == Phone.TYPE_FAX_WORK) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = Phone.TYPE_FAX_HOME;
			} else if (cepc.numberType == Phone.TYPE_HOME) {
				cepc.headerType = HeaderType.HEADER_PERSONAL;
				cepc.numberType = 4;
			} else if (cepc.numberType == Phone.TYPE_MAIN) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = 2;
			} else if (cepc.numberType == Phone.TYPE_MOBILE) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = Phone.TYPE_WORK;
			} else if (cepc.numberType == Phone.TYPE_OTHER_FAX) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = Phone.TYPE_FAX_HOME;
			} else if (cepc.numberType == Phone.TYPE_WORK) {
				cepc.headerType = HeaderType.HEADER_WORK;
				// Phone.TYPE_HOME has the value 1, so getPhoneLabelName turns this work number
				// into "direct ln.".
				cepc.numberType = Phone.TYPE_HOME;
			} else if (cepc.numberType == Phone.TYPE_WORK_MOBILE) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = Phone.TYPE_WORK;
			} else if (cepc.numberType == Phone.TYPE_WORK_PAGER) {
				cepc.headerType = HeaderType.HEADER_WORK;
				cepc.numberType = Phone.TYPE_WORK;
			} else {
				// Any type not listed, custom numbers included, is filed as personal.
				cepc.headerType = HeaderType.HEADER_PERSONAL;
				cepc.numberType = Phone.TYPE_WORK;
			}

			// numberLabel is overwritten from the rewritten code, so any earlier label is lost.
			// Because numberType itself changes, running this method twice on the same entry
			// remaps it again.
			cepc.numberLabel = getPhoneLabelName(cepc.numberType);
		} else if (cce.contactType == ContactType.CONTACT_EMAIL_TYPE) {
			EmailContact ceem = (EmailContact) cce;
			// Only home emails are personal; every other type, custom included, counts as work.
			switch (ceem.type) {
			case Email.TYPE_HOME:
				ceem.headerType = HeaderType.HEADER_PERSONAL;
				break;
			default:
				ceem.headerType = HeaderType.HEADER_WORK;
				break;
			}
		} else if (cce.contactType == ContactType.CONTACT_SIP_TYPE) {
			((SipContact) cce).headerType = HeaderType.HEADER_WORK;
		} else if (cce.contactType == ContactType.CONTACT_ADDRESS_TYPE) {
			AddressContact ceac = (AddressContact) cce;

			// Only home addresses are personal; all other types count as work.
			switch (ceac.type) {
			case StructuredPostal.TYPE_HOME:
				ceac.headerType = HeaderType.HEADER_PERSONAL;
				break;
			default:
				ceac.headerType = HeaderType.HEADER_WORK;
				break;
			}
			// Four semicolons are appended on every call, so this must run once per entry; a
			// second run adds four more.
			ceac.address += ";;;;";
		} else if (cce.contactType == ContactType.CONTACT_WEBSITE_TYPE) {
			((WebsiteContact) cce).headerType = HeaderType.HEADER_PERSONAL;
		} else if (cce.contactType == ContactType.CONTACT_ORG_TYPE) {
			((OrganizationContact) cce).headerType = HeaderType.HEADER_WORK;
		} else if (cce.contactType == ContactType.CONTACT_EVENT_TYPE) {
			((EventContact) cce).headerType = HeaderType.HEADER_PERSONAL;
		} else if (cce.contactType == ContactType.CONTACT_PHOTO_TYPE) {
			((PhotoContact) cce).headerType = HeaderType.HEADER_WORK;
		}
	}

}
