/*
 * Flat phone-contact row whose factory methods build the richer model entries. Each factory copies
 * the shared identity fields (custom flag, name, photo and contact ids, starred), and the phone
 * factories add the number fields. createSearchEntry also records where a query matches the name
 * and the number. Every factory catches exceptions and returns null in that case.
 */
package oblafen.contacts.model;

import aa.com.summit.beam.utils.AvatarUtils;

public class ContactEntry
{
	public boolean isCustom;
	public String displayName;
	public int photoId;
	public int contactId;
	public String normalizedNumber;
	public String number;
	public int type;
	public String label;
	public boolean starred;
	public boolean primary;
	public boolean superPrimary;

	/**
	 * Returns null if anything throws, for example a null searchQuery when displayName is
	 * non-empty. Number fields and match positions are filled only when number is non-empty.
	 */
	public ContactSearchEntry createSearchEntry(String searchQuery)
	{
		ContactSearchEntry newEntry;
		String number;
		int mStartIndex, mEndIndex;
		int searchIndex = 0;

		try
		{
			newEntry = new ContactSearchEntry();
			newEntry.isCustom = isCustom;
			newEntry.isSearchMatch = false;
			newEntry.displayName = displayName;
			newEntry.contactId = contactId;
			newEntry.photoId = photoId;
			newEntry.starred = starred;

			if (newEntry.displayName != null && !newEntry.displayName.equals(""))
			{
				// The name match ignores case and gives -1 when the query is absent. With an empty
				// or null name it keeps the default -1.
				newEntry.matchIndex = displayName.toLowerCase().indexOf(searchQuery.toLowerCase());
			}

			if (this.number != null && !this.number.equals(""))
			{
				newEntry.unformattedNumber = this.number;
				newEntry.isPrimaryNumber = primary;
				newEntry.isSuperPrimaryNumber = superPrimary;
				newEntry.formattedNumber = AvatarUtils.formatNumberForSearch(normalizedNumber);
				newEntry.normalizedNumber = normalizedNumber;

				try {
					// A null normalizedNumber throws here. The fallback then builds the digits from
					// number and also strips brackets and dashes. "+1" is removed
					// wherever it appears, before any remaining "+".
					number = normalizedNumber.replace("+1", "").replace("+", "").replace(" ", "");
				}
				catch (Exception e) {
					number = this.number.replace("+1", "").replace("+", "").replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
				}

				newEntry.numberType = type;
				newEntry.numberLabel = label;

				// When a number is present, the positions become 0 rather than keeping the default
				// -1, even if no match is found.
				mStartIndex = mEndIndex = 0;

				if (newEntry.formattedNumber != null && !newEntry.formattedNumber.equals("") && number != null && !number.equals(""))
				{
					// The number match is exact on the bare digits. Only the index of the first
					// occurrence is used.
					searchIndex = number.indexOf(searchQuery);

					// Map the match in the bare digits onto the dash-formatted number
					if (searchIndex != -1) // found
					{
						// Worked example, supposing formattedNumber is "555-123-4567", the bare
						// digits are "5551234567" and the query is "34". searchIndex is 5. The
						// scan counts one dash before the match into mStartIndex, and one dash
						// inside the match into mEndIndex. The start becomes 1+5=6 and the end
						// 1+2+6=9, which spans "3-4" in the formatted string.
						boolean lookForMatch = true;
						String collectedChars = "";
						String currentChar;
						int currentIndex = 0;
						int matchIndex = 1;
						boolean wasNeighbourFound = false;

						while (lookForMatch)
						{
							currentChar = "" + newEntry.formattedNumber.charAt(currentIndex);
							if (currentChar.equals("-"))
							{
								if (wasNeighbourFound)
									mEndIndex++;
								else
									mStartIndex++;
								currentIndex++;
							}
							else
							{
								if (wasNeighbourFound)
									collectedChars += currentChar;
								else
									collectedChars = currentChar;

								if (collectedChars.equals(searchQuery.subSequence(0, matchIndex)))
								{
									wasNeighbourFound = true;
									if (matchIndex == searchQuery.length())
									{
										lookForMatch = false;

										mStartIndex += searchIndex;
										mEndIndex += searchQuery.length() + mStartIndex;
									}
									matchIndex++;
									currentIndex++;
								}
								else
								{
									// After a partial match fails, the index is not advanced, so
									// the mismatching character is retried as the start of a fresh
									// match.
									if (matchIndex < 2)
										currentIndex++;
									wasNeighbourFound = false;
									matchIndex = 1;
								}
							}

							if (currentIndex >= newEntry.formattedNumber.length())
								lookForMatch = false;
						}
					}
					// The end is exclusive. The dash counts are added only once the whole query
					// has been matched; otherwise both stay 0.
					newEntry.matchStart = mStartIndex;
					newEntry.matchEnd = mEndIndex;
				}
			}
		}
		catch (Exception e)
		{
			// A failure anywhere discards the partial entry rather than returning half-filled
			// fields.
			newEntry = null;
		}

		return newEntry;
	}

	/**
	 * Copies only the identity fields, without any number data.
	 */
	public ContactDetail createBaseEntry()
	{
		ContactDetail newEntry;

		try
		{
			newEntry = new ContactDetail();
			newEntry.isCustom = isCustom;
			newEntry.displayName = displayName;
			newEntry.photoId = photoId;
			newEntry.contactId = contactId;
			newEntry.starred = starred;
		}
		catch (Exception e)
		{
			newEntry = null;
			e.printStackTrace();
		}

		return newEntry;
	}

	public BusinessContactEntry createCopyableEntry()
	{
		BusinessContactEntry newEntry;

		try
		{
			newEntry = new BusinessContactEntry();
			newEntry.isCustom = isCustom;
			newEntry.displayName = displayName;
			newEntry.photoId = photoId;
			newEntry.contactId = contactId;
			newEntry.starred = starred;
		}
		catch (Exception e)
		{
			newEntry = null;
			e.printStackTrace();
		}

		return newEntry;
	}

	public ContactFlaggedEntry createFlaggedEntry()
	{
		ContactFlaggedEntry newEntry;

		try
		{
			newEntry = new ContactFlaggedEntry();
			newEntry.isCustom = isCustom;
			newEntry.displayName = displayName;
			newEntry.photoId = photoId;
			newEntry.contactId = contactId;
			newEntry.starred = starred;
			newEntry.isFlagged = false;
		}
		catch (Exception e)
		{
			newEntry = null;
			e.printStackTrace();
		}

		return newEntry;
	}

	/**
	 * Same fields as createPhoneEntry, but the result is a cloneable copy type. formattedNumber
	 * comes from normalizedNumber, not from number.
	 */
	public ContactPhoneEntryCopy createPhoneEntryCopy()
	{
		ContactPhoneEntryCopy newEntry;

		try
		{
			newEntry = new ContactPhoneEntryCopy();
			newEntry.isCustom = isCustom;
			newEntry.displayName = displayName;
			newEntry.photoId = photoId;
			newEntry.unformattedNumber = number;
			newEntry.contactId = contactId;
			newEntry.formattedNumber = AvatarUtils.formatNumber(normalizedNumber);
			newEntry.normalizedNumber = normalizedNumber;
			newEntry.numberType = type;
			newEntry.numberLabel = label;
			newEntry.starred = starred;
			newEntry.isPrimaryNumber = primary;
			newEntry.isSuperPrimaryNumber = superPrimary;
		}
		catch (Exception e)
		{
			newEntry = null;
			e.printStackTrace();
		}

		return newEntry;
	}

	public PhoneContact createPhoneEntry()
	{
		PhoneContact newEntry;

		try
		{
			newEntry = new PhoneContact();
			newEntry.isCustom = isCustom;
			newEntry.displayName = displayName;
			newEntry.photoId = photoId;
			newEntry.unformattedNumber = number;
			newEntry.contactId = contactId;
			newEntry.formattedNumber = AvatarUtils.formatNumber(normalizedNumber);
			newEntry.normalizedNumber = normalizedNumber;
			newEntry.numberType = type;
			newEntry.numberLabel = label;
			newEntry.starred = starred;
			newEntry.isPrimaryNumber = primary;
			newEntry.isSuperPrimaryNumber = superPrimary;
		}
		catch (Exception e)
		{
			newEntry = null;
			e.printStackTrace();
		}

		return newEntry;
	}
}
