/*
 * Parses and compares SIP, SIPS and TEL address strings and carries contact and capability data
 * alongside. The one-argument constructor cuts the address out of a "Name <addr>" form and keeps
 * the name. getUsername derives the user part lazily and caches it, and the username comparisons,
 * isUsernamePhoneNumber and hasUser build on it. Static helpers compare phone numbers by suffix,
 * check and add the sip: prefix, and detect the anonymous address. Service caps form a bit set
 * that hasService and the video checks test.
 */
package oblafen;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A SIP, SIPS or TEL address with the buddy data the services attach to it. Equality and hashing
 * use only the stripped uri string.
 */
public class Uri implements Parcelable, Serializable {

	private static final String SCHEME_SIP = "sip:";
	private static final String SCHEME_TEL = "tel:";
	private static final String SCHEME_SIPS = "sips:";

	public static final int TYPE_WORK =1 ;
	public static final int TYPE_HOME =2 ;
	public static final int TYPE_CELL =4 ;
	public static final int TYPE_PREF =8;
	public static final int TYPE_INTERNET =16;
	public static final int TYPE_VOICE =32;
	public static final int TYPE_OTHER =64;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stripped by the one-argument constructor, but stored as given by the two-string and username
	 * constructors.
	 */
	private String uri;
	public String buddyUID;
	public String displayName;
	/** One of the TYPE values described above */
	public int type;
	
	public int serviceCaps;
	public long serviceCapsTimestamp;
	public int extra;
	
	public long contactId;
	
	/**
	 * The lookup key reference a contact.
	 */
	public String lookupKey;
	
	public Uri(String uri) {
		this.uri = stripUri(uri);
		this.displayName = extractDisplayName(uri);
	}
	
	/**
	 * Keeps the text between the first '<' and the first '>' when both exist in that order, so
	 * "Bob <sip:bob@host>" gives "sip:bob@host"; otherwise the input comes back unchanged.
	 */
	public static String stripUri(String uri) {
		String res = uri;
		
		int lt = res.indexOf('<');
		int gt = res.indexOf('>');
		if(lt>-1 && gt>-1 && lt<gt) {
			res = res.substring(lt+1, gt);
		}
		
		return res;
	}
	
	public static String extractDisplayName(String uri) {
		String displayName = null;
		int lt = uri.indexOf('<');
		int gt = uri.indexOf('>');
		// lt>0 needs at least one character before '<', so "<sip:a@b>" has no display name.
		if(lt>0 && gt>-1 && lt<gt) {
			String displayNameLT = uri.substring(0, lt);
			if(displayNameLT!=null && displayNameLT.length()>0) {
				// Removes escaped and plain double quotes, then trims, so "\"Bob\" <sip:bob@host>"
				// gives Bob; a name left empty becomes null.
				displayName = displayNameLT.replace("\"\\\"", "").replace("\\\"", "").replace("\"", "").trim();
				
				if(displayName==null || displayName.equals("") || displayName.equals("\"") || displayName.equals("\"\"")) {
					displayName = null;
				}
			}
		}
		return displayName;
	}
	
	public Uri(String username, String lookupKey, long contactId) {
		// Fills the username cache up front, so getUsername returns this string as given, without
		// parsing or capitalising.
		this.username = username;
		this.contactId = contactId;
		this.lookupKey = lookupKey;
		this.uri = username;
	}

	public Uri(String uri,String displayName) {
		this.uri = uri;
		this.displayName = displayName;
	}

	public Uri clone() {
		// Rebuilt through the parsing constructor, so the cached username is not copied and is
		// derived again on the next getUsername.
		Uri res = new Uri(uri);
		
		res.displayName = displayName;
		res.buddyUID = buddyUID;
		res.type = type;
		res.extra = extra;
		res.serviceCaps = serviceCaps;
		res.serviceCapsTimestamp = serviceCapsTimestamp;
		res.contactId = contactId;
		res.lookupKey = lookupKey;
		
		return res;
	}
	
	public String getValue() {
		return uri;
	}
	
	public String getValueSeparated() {
		return uri.indexOf('<') < 0 ? '<' + uri + '>' : uri;
	}
	
	private String	username;
	public String getUsername() {
		if(username==null){
			if(uri==null) return null;
			// sip: is tried first, then tel:, then sips:; "sip:" never matches inside "sips:"
			// because the fourth character differs.
			String scheme = SCHEME_SIP;
			int scheme_start;
			scheme_start = uri.indexOf(SCHEME_SIP);
			
			if(scheme_start<0) {
				scheme_start = uri.indexOf(SCHEME_TEL);
				scheme = SCHEME_TEL;
			}
			
			if(scheme_start<0) {
				scheme_start = uri.indexOf(SCHEME_SIPS);
				scheme = SCHEME_SIPS;
			}
			
			if(scheme_start < 0) {
				// With no known scheme the result is an empty string, and nothing is cached.
				return "";
			}

			
			int scheme_end = scheme_start + scheme.length();
			
			// The name ends at the first '@', failing that at the first ';', failing that at the
			// end: "tel:5550100;phone-context=x" gives 5550100.
			scheme_start = uri.indexOf('@');
			
			if(scheme_start < 0) {
				scheme_start = uri.indexOf(';');
			}
			
			if(scheme_start == -1) {
				username = uri.substring(scheme_end);			
			} else {
				username = uri.substring(scheme_end,scheme_start);
			}
			if(username!=null && username.length()>0) {
				// Upper-cases the first character, so "sip:alice@host" yields "Alice".
				username = username.substring(0,1).toUpperCase()+username.substring(1);
			}
			return username;
		} else {			
			return username;
		}
	}
	
	public String getDomain() {
		int i = uri.indexOf('@');
		if(i > -1) {
			return uri.substring(i+1);
		} else {
			return null;
		}
	}

	public boolean isUsernamePhoneNumber() {
		boolean res = false;
		String un = getUsername();
		
		if(un!=null) {
			final char[] chars = un.toCharArray();
			// A single '+' is accepted; any other non-digit or a second '+' gives false, so
			// "tel:+15550100" passes and "sip:alice@host" does not.
			boolean first = true;
			for(char c: chars) {
				if(!Character.isDigit(c)) {
					if(first && c=='+') {
						first = false;
						continue;
					}
					return res;
				}
			}
			res = true;
		}
		
		return res;
	}
	
	/** Social accounts: facebook and gmail/google */
	public boolean isSocialUri() {
		String domain = getDomain();
		return "facebook.com".equalsIgnoreCase(domain) || "gmail.com".equalsIgnoreCase(domain);
	}

	public boolean isTelUri() {
		return uri.startsWith(SCHEME_TEL);
	}
	
	public boolean hasService(int service) {
		return (serviceCaps & service) != 0;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result= false;
		if(o instanceof Uri) {
			// Exact, case-sensitive comparison of the stored values; a String argument is compared
			// with the stored value directly.
			result = uri.equals(((Uri)o).getValue());
		} else if(o instanceof String) {
			result = uri.equals(o);
		}
		
		return result;
	}
	
	public boolean equalsUsername(Object o) {
		boolean result = false;
		if(o instanceof Uri) {
			// Unlike isUsernameEqual, this ignores case, and a String argument is parsed through
			// the one-argument constructor first.
			result = getUsername().equalsIgnoreCase(((Uri)o).getUsername());
		} else if(o instanceof String) {
			Uri u = new Uri((String)o);
			result = getUsername().equalsIgnoreCase(u.getUsername());
		}

		return result;
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
	
	@Override
	public String toString() {
		return uri;
	}

	public int describeContents() {
		return 0;
	}
	
	public static String formatAndroidSipUriField(String contact) {
		// Adds sip: only to a string that isValid rejects and that lacks the prefix: "bob@host"
		// becomes "sip:bob@host", while "tel:5550100" comes back unchanged.
		if(contact!=null && !isValid(contact) && !contact.startsWith("sip:")) {
			return "sip:"+contact;
		}
		
		return contact;
	}
	
	public static String formatToAndroidField(String contact) {
		String result = null;
		
		if(contact!=null && contact.startsWith("sip:")) {
			result = contact.substring("sip:".length());
		} else {
			result = contact;
		}

		return result;
	}

	public static boolean isValid(String uri) {
		boolean res = false;
		
		if(uri!=null) {
			if(uri.startsWith("sip:") || uri.startsWith("sips:")) {
				// sip and sips need an '@' after the first character, any tel string is valid, and
				// other schemes or null give false.
				res = uri.indexOf('@')>0;
			} else if(uri.startsWith("tel:")) {
				res = true;
			}
		}
		
		return res;
	}

	public static boolean isPhoneNumberEqual(String number1, String number2) {
		boolean result = false;
		
		if(!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
			if(number1.startsWith("tel:") || number1.startsWith("sip:")) {
				number1 = new Uri(number1).getUsername();
			}

			if(number2.startsWith("tel:") || number2.startsWith("sip:")) {
				number2 = new Uri(number2).getUsername();
			}

			// Drops separators such as dashes and spaces, so "tel:+15550100" and "555-0100" become
			// "+15550100" and "5550100".
			number1 = PhoneNumberUtils.stripSeparators(number1);
			number2 = PhoneNumberUtils.stripSeparators(number2);
			
			if(!"".equals(number1) && !"".equals(number2)) {
				// The shorter number must end the longer one: "+15550100" ends with "5550100", so
				// they match; numbers of equal length must be identical.
				if(number1.length()>number2.length()) {
					result = number1.endsWith(number2);
				} else if(number1.length()<number2.length()) {
					result = number2.endsWith(number1);
				} else {
					result = number1.equals(number2);
				}
			}
		}
		
		return result;
	}
	
	public static boolean isUsernameEqual(Uri uri1, Uri uri2) {
		boolean res = false;
		if(uri1 != null && uri2 != null) {
			String u1 = uri1.getUsername();
			String u2 = uri2.getUsername();
			// Case-sensitive; a null name on the first side gives false.
			if(u1 != null && u1.equals(u2)) {
				res = true;
			}
		}
		return res;
	}
	
	public static boolean isUsernameEqual(String uri1, String uri2) {
		return isUsernameEqual(new Uri(uri1), new Uri(uri2));
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Writes the nine fields in the order readFromParcel reads them; the username cache is not
		// written.
		dest.writeString(uri);
		dest.writeString(buddyUID);
		dest.writeString(displayName);
		dest.writeInt(type);
		dest.writeInt(serviceCaps);
		dest.writeLong(serviceCapsTimestamp);
		dest.writeInt(extra);
		dest.writeLong(contactId);
		dest.writeString(lookupKey);
	}

	public void readFromParcel(Parcel source) {
		uri = source.readString();
		buddyUID = source.readString();
		displayName = source.readString();
		type = source.readInt();
		serviceCaps = source.readInt();
		serviceCapsTimestamp = source.readLong();
		extra = source.readInt();
		contactId = source.readLong();
		lookupKey = source.readString();
	}

	public static final Parcelable.Creator CREATOR = new UriCreator();
	
	public static boolean isAnonymous(String uri) {
		return "sip:anonymous@anonymous.invalid".equalsIgnoreCase(uri);
	}

	public static boolean isAnonymous(Uri uri) {
		return uri==null? false: isAnonymous(uri.getValue());
	}	
	
	public static String extractSipUri(String from) {
		String res = from;
		// Takes the text between the first '<' and the first '>' when both are found; otherwise
		// from comes back unchanged.
		int start = from.indexOf("<");
		int end = from.indexOf(">");
		
		if(start>=0 && end>=0) {
			res = from.substring(start+1, end);
		}
		
		return res;
	}

	/** Service-caps bit of a video call over VoLTE. */
	private static final int CAP_VOLTE_VIDEO = 16384;
	/** Service-caps bit of a video call over the operator's voice/video feature tag. */
	private static final int CAP_VF_VIDEO = 8192;

	/** True when either video calling cap is present. */
	public boolean isVideoCallingCapable() {
		// The OR builds a mask of both bits (24576), and hasService is true when either bit is
		// set.
		return hasService(CAP_VOLTE_VIDEO | CAP_VF_VIDEO);
	}

	/** True when the VoLTE video calling cap is present. */
	public boolean isVideoCallingEnabled() {
		return hasService(CAP_VOLTE_VIDEO);
	}

	/**
	 * False when the uri has no sip, tel or sips scheme, because getUsername then gives an empty
	 * string.
	 */
	public boolean hasUser() { return !TextUtils.isEmpty(getUsername()); }
}
