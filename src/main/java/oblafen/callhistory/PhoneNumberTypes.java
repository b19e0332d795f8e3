/*
 * Turns a ContactsContract phone type code into a short English label for display.
 */
package oblafen.callhistory;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneNumberTypes {
	public static String getPhoneTypeLabel(int type) {
		// Any code not matched below, including 0 and negative values, keeps Unknown; for example,
		// 2 gives Mobile and 3 gives Work. TYPE_MAIN maps to Company Main, while TYPE_COMPANY_MAIN
		// maps to Company.
		String label = "Unknown";
		if (type == Phone.TYPE_ASSISTANT) {
			label = "Assitant";
		} else if (type == Phone.TYPE_CALLBACK) {
			label = "Callback";
		} else if (type == Phone.TYPE_CAR) {
			label = "Car";
		} else if (type == Phone.TYPE_COMPANY_MAIN) {
			label = "Company";
		} else if (type == Phone.TYPE_FAX_HOME) {
			label = "Fax Home";
		} else if (type == Phone.TYPE_FAX_WORK) {
			label = "Fax Work";
		} else if (type == Phone.TYPE_HOME) {
			label = "Home";
		} else if (type == Phone.TYPE_ISDN) {
			label = "ISDN";
		} else if (type == Phone.TYPE_MAIN) {
			label = "Company Main";
		} else if (type == Phone.TYPE_MMS) {
			label = "MMS";
		} else if (type == Phone.TYPE_MOBILE) {
			label = "Mobile";
		} else if (type == Phone.TYPE_OTHER) {
			label = "Other";
		} else if (type == Phone.TYPE_OTHER_FAX) {
			label = "Other Fax";
		} else if (type == Phone.TYPE_PAGER) {
			label = "Pager";
		} else if (type == Phone.TYPE_RADIO) {
			label = "Radio";
		} else if (type == Phone.TYPE_TELEX) {
			label = "Telex";
		} else if (type == Phone.TYPE_TTY_TDD) {
			label = "TTY";
		} else if (type == Phone.TYPE_WORK) {
			label = "Work";
		} else if (type == Phone.TYPE_WORK_MOBILE) {
			label = "Work Mobile";
		} else if (type == Phone.TYPE_WORK_PAGER) {
			label = "Work Pager";
		}
		return label;
	}
}
