/*
 * Phone number entry holding formatted, unformatted and normalized forms of one number, plus type,
 * label and primary flags. equals compares the formatted form and the type, and getDisplayNumber
 * picks the best text to show.
 */
package oblafen.contacts.model;

import java.io.Serializable;

public class PhoneContact extends ContactDetail implements Serializable {
	public String formattedNumber;
	public String unformattedNumber;
	public String normalizedNumber;
	public int numberType;
	public String sipUri;
	public String numberLabel;
	public boolean isSuperPrimaryNumber;
	public boolean isPrimaryNumber;
	public String key;

	/**
	 * Falls back in order: name, formatted number, unformatted number, normalized number. Name and
	 * formatted number are skipped when empty. An empty unformatted number is still chosen and
	 * stops the search. The result is "" if all of them are null.
	 */
	public String getDisplayNumber()
	{
		String displayNumber = "";

		if (displayName != null && !displayName.equals(""))
		{
			displayNumber = displayName;
		}
		else if (formattedNumber != null && !formattedNumber.equals(""))
		{
			displayNumber = formattedNumber;
		}
		else if(unformattedNumber != null)
		{
			displayNumber = unformattedNumber;
		}
		else if(normalizedNumber != null)
		{
			displayNumber = normalizedNumber;
		}

		return displayNumber;
	}


	/**
	 * Only formattedNumber and numberType count, so the same number with a different label or
	 * contact is equal. A null formattedNumber never matches.
	 */
	@Override
	public boolean equals(Object o2)
	{
		if (o2 != null && (o2 instanceof PhoneContact))
		{
			if (((PhoneContact) o2).formattedNumber != null && ((PhoneContact) o2).formattedNumber.equals(formattedNumber) && ((PhoneContact) o2).numberType == numberType)
				return true;
		}

		return false;
	}

	/**
	 * Omits displayName, key and the header type.
	 */
	@Override
	public String toString()
	{
		return "[ContactPhoneEntry: sipUri=" + sipUri + ", numberFormated=" + formattedNumber + ", numberNotFormated=" + unformattedNumber + ", numberType=" + numberType + ", normalizedNumber=" + normalizedNumber + ", numberLabel=" + numberLabel + ", isPrimaryNumber=" + isPrimaryNumber + ", isSuperPrimaryNumber=" + isSuperPrimaryNumber + ", contactId=" + contactId + ", photoId=" + photoId + ", isCustomContactEntry=" + isCustom + "]";
	}
}
