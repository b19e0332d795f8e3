/*
 * Reads and updates the device's Android contacts provider and turns its rows into the app's
 * contact model objects. Every query, update and photo stream goes through the one ContentResolver
 * taken from the Context at construction, and the static projection arrays fix which columns each
 * family of queries can read by name. Phone rows are mapped to ContactEntry objects by the lookup,
 * cache-fill, search and favourite methods, which fill in a missing label from the phone type and
 * a missing normalized number from the raw number. Per-contact cards and bulk import read generic
 * Data rows and branch on their MIME type to build one detail object per row. Two write methods
 * set the starred flag and the default number, and photos are read either as full-size display
 * photos by file id or as thumbnails through the contact's photo directory.
 */
package oblafen.contacts;

import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;

import com.meldevo.utils.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.model.AddressContact;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.ContactImportEntry;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.EmailContact;
import oblafen.contacts.model.EventContact;
import oblafen.contacts.model.OrganizationContact;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.model.PhotoContact;
import oblafen.contacts.model.SipContact;
import oblafen.contacts.model.WebsiteContact;

public class ContactsNativeDB
{
    /**
     * Public so callers can share the generic Data table URI. updateDefaultNumberStatus targets it
     * in both batch operations, so its updates reach every data row of the contact that matches
     * the selection, whatever the row's kind.
     */
    public static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;

    /**
     * Columns for the phone-lookup query in getContactIdFromNumberName. Only the _ID is read
     * there, giving one candidate contact id per lookup row.
     */
    private static final String[] NAME_PROJECTION =
    {
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.TYPE
    };

    /**
     * Columns read by getFirstContactFoundWithNumber and getNativeContactEntryFromNumber from the
     * PhoneLookup filter URI. Any column those methods ask for by name must be listed here,
     * because getColumnIndex returns -1 for a column outside the projection.
     */
    private static final String[] PHONE_LOOKUP_PROJECTION =
    {
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.TYPE,
            ContactsContract.PhoneLookup.PHOTO_ID,
            ContactsContract.PhoneLookup.TYPE,
            ContactsContract.PhoneLookup.LABEL,
            ContactsContract.PhoneLookup.NORMALIZED_NUMBER, ContactsContract.PhoneLookup.NUMBER
    };

    /**
     * Used only to fetch one contact's display name by _ID when several contacts share a looked-up
     * number.
     */
    private static final String[] CONTACT_PROJECTION =
    {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
    };

    /**
     * Used by getPhotoIdFromContactId, which reads only the PHOTO_ID column of the matched contact
     * row.
     */
    private static final String[] PHOTO_PROJECTION =
    {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.PHOTO_ID
    };

    /**
     * Shared projection for every query on Phone.CONTENT_URI. The row-mapping code in the cache,
     * name, search, favourite and per-contact phone methods reads exactly these columns, so a
     * column added to that mapping must be added here too.
     */
    private static final String[] PHONE_PROJECTION =
    {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.STARRED,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };

    /**
     * Projection for the bulk import cursor. The kind-specific constants are aliases of the
     * generic Data columns, so one projection serves every row type, and
     * populateContactImportEntryListFromCursor reads a column under whichever alias matches the
     * row's MIMETYPE. Removing an entry here makes the matching getColumnIndexOrThrow call fail.
     */
    private static final String[] ALL_CONTACTS_PROJECTION = new String[]
    {
            Phone.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            StructuredName.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            StructuredName.PHOTO_ID,
            StructuredName.STARRED,
            StructuredName.PREFIX,
            StructuredName.GIVEN_NAME,
            StructuredName.MIDDLE_NAME,
            StructuredName.FAMILY_NAME,
            StructuredName.SUFFIX,
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.TYPE,
            Phone.NUMBER,
            Phone.PHOTO_ID,
            Phone.NORMALIZED_NUMBER,
            Phone.LABEL,
            Phone.IS_PRIMARY,
            Phone.IS_SUPER_PRIMARY,
            Phone.STARRED,
            Email.ADDRESS,
            Email.TYPE,
            SipAddress.SIP_ADDRESS,
            StructuredPostal.FORMATTED_ADDRESS,
            StructuredPostal.TYPE,
            Website.URL,
            Organization.COMPANY,
            Organization.TITLE,
            Event.START_DATE,
            Event.TYPE,
            Photo.PHOTO,
            Photo.PHOTO_FILE_ID
    };

    /**
     * Set once in the constructor and used by every query, update and stream open. The class keeps
     * no other mutable state, so its public methods can be called in any order.
     */
    private final ContentResolver contentResolver;

    /**
     * Only the resolver is kept, so the Context itself is not retained by this object.
     */
    public ContactsNativeDB(final Context context)
    {
        contentResolver = context.getContentResolver();
    }

    /**
     * Resolves a phone number to the first matching contact through the PhoneLookup filter URI.
     * Returns null when the encoded number is null or empty, when no row matches, or when the
     * provider throws IllegalArgumentException. The cursor is closed on every path by the finally
     * block.
     */
    public ContactEntry getFirstContactFoundWithNumber(final String contactNumber)
    {
        Log.log("ContactsNativeDB: getFirstContactFoundWithNumber: contactNumber=", contactNumber);

        ContactEntry result = null;
        Cursor name_cursor = null;

        try
        {
            // Uri.encode escapes characters such as '+' and spaces so the number stays one path
            // segment; for example "+1 555" becomes "%2B1%20555" before it is appended to the
            // filter URI.
            final String encodedNumber = Uri.encode(contactNumber);

            if (encodedNumber != null && !encodedNumber.equals(""))
            {
                final Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber);

                name_cursor = contentResolver.query(filterUri, PHONE_LOOKUP_PROJECTION, null, null, null);

                // Only the first row is used, even when several contacts share the number.
                if (name_cursor != null && name_cursor.moveToFirst())
                {
                    result = new ContactEntry();

                    result.contactId = name_cursor.getInt(name_cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    result.photoId = name_cursor.getInt(name_cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    result.displayName = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    result.type = name_cursor.getInt(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                    result.number = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                    result.normalizedNumber = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.NORMALIZED_NUMBER));
                    result.label = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));

                    // When the provider gives no normalized form, one is derived from the raw
                    // NUMBER with the app's own normalizer, so callers keying on normalizedNumber
                    // see that value instead of the provider's null.
                    if (result.normalizedNumber == null)
                    {
                        result.normalizedNumber = AvatarUtils.normalizeNumber(result.number);
                    }

                    // With no stored label, the label is taken from the numeric phone type through
                    // ContactLookup, so display code can use label without checking type.
                    if (result.label == null)
                    {
                        result.label = ContactLookup.getPhoneTypeName(result.type);
                    }
                }
            }
        }
        catch (final IllegalArgumentException ex)
        {
            // Only IllegalArgumentException is handled here. Any other runtime exception from the
            // query reaches the caller after the finally block has closed the cursor.
            Log.log("ContactsNativeDB: getFirstContactFoundWithNumber: exception");
            result = null;
        }
        finally
        {
            if (name_cursor != null)
            {
                name_cursor.close();
            }
        }

        return result;
    }

    /**
     * Loads every phone row on the device into the caller's map, keyed by normalized number, and
     * returns that same map object. When two rows share a normalized number the later row
     * overwrites the earlier one, so which entry survives depends on query order. A failure
     * partway is printed and leaves the rows read so far in the map.
     */
    public HashMap fillNumberContactCache(final HashMap contactCache)
    {
        Log.log("ContactsNativeDB: fillNumberContactCache");

        try
        {
            // No selection or sort order is given, so every phone data row is read in the
            // provider's default order.
            final Cursor c = contentResolver.query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);

            if (c != null)
            {
                try
                {
                    while (c.moveToNext())
                    {
                        final ContactEntry entry = new ContactEntry();

                        // Entries are built per phone row, so a contact with several numbers
                        // contributes several entries, one under each normalized number.
                        entry.contactId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        entry.displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        entry.type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        entry.photoId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                        entry.number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        entry.normalizedNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                        entry.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        // STARRED is looked up with getColumnIndexOrThrow, so a missing column
                        // raises an exception, which the outer catch prints, ending the fill
                        // early.
                        entry.starred = (c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1);

                        if (entry.label == null)
                        {
                            entry.label = ContactLookup.getPhoneTypeName(entry.type);
                        }

                        // IS_PRIMARY and IS_SUPER_PRIMARY are kept as two separate flags; any
                        // value above 0 counts as set, and the flag fields are only ever switched
                        // on here.
                        if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) > 0)
                        {
                            entry.primary = true;
                        }

                        if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0)
                        {
                            entry.superPrimary = true;
                        }

                        if (entry.normalizedNumber == null)
                        {
                            entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                        }

                        // Because the key is the normalized number, two rows whose numbers
                        // normalize to the same string end up as a single map entry, holding the
                        // row read last.
                        contactCache.put(entry.normalizedNumber, entry);
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return contactCache;
    }

    /**
     * Finds the first phone row whose display name equals the given name ignoring case, or returns
     * null when none matches or the query throws. Only contacts with at least one phone number can
     * be found, because the query runs on the phone table.
     */
    public ContactEntry getFirstContactFoundWithName(final String name)
    {
        Log.log("ContactsNativeDB: getFirstContactFoundWithName: displayName=", name);

        try
        {
            // Both sides go through SQLite upper(), so "alice" matches "Alice" and "ALICE", but
            // the comparison is still over the whole string, so "Ali" does not match "Alice".
            final String selection = "upper(" + Phone.DISPLAY_NAME + ")=upper(?)";
            // The name is passed as a bound argument, so quotes or other SQL characters in it are
            // compared as plain text.
            final String[] selectionArgs = { name };

            final Cursor c = contentResolver.query(Phone.CONTENT_URI, PHONE_PROJECTION, selection, selectionArgs, null);

            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        final ContactEntry result = new ContactEntry();

                        result.contactId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        result.displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        result.type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        result.photoId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                        result.number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        result.normalizedNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                        result.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        result.starred = (c.getInt(c.getColumnIndexOrThrow(Phone.STARRED)) == 1);

                        if (result.label == null)
                        {
                            result.label = ContactLookup.getPhoneTypeName(result.type);
                        }

                        if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) > 0)
                        {
                            result.primary = true;
                        }

                        if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0)
                        {
                            result.superPrimary = true;
                        }

                        if (result.normalizedNumber == null)
                        {
                            result.normalizedNumber = AvatarUtils.normalizeNumber(result.number);
                        }

                        // Returning from inside the try still runs the finally block below, so the
                        // cursor is closed on this path too.
                        return result;
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves a number to a contact id, using the display name to choose among several contacts
     * that share the number. Returns 0 when the encoded number is empty, nothing matches, or the
     * lookup throws IllegalArgumentException; both cursors are closed in the finally block.
     */
    public int getContactIdFromNumberName(final String contactNumber, final String displayName)
    {
        Log.log("ContactsNativeDB: getContactIDFromNumberName: contactNumber=", contactNumber);

        // 0 doubles as the not-found value handed back to callers.
        int result = 0;
        Cursor cursor = null;
        Cursor cursorRaw = null;

        try
        {
            final String encodedNumber = Uri.encode(contactNumber);

            if (encodedNumber != null && !encodedNumber.equals(""))
            {
                final Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber);
                cursor = contentResolver.query(filterUri, NAME_PROJECTION, null, null, null);

                if (cursor != null)
                {
                    // With exactly one row the id is read directly; with several, each candidate
                    // contact's name is checked. Example: lookup rows with ids 3 ("Bob") and 9
                    // ("Robert") in that order and displayName "Robert" give 9; with displayName
                    // "Bobby" no name matches and 9, the last id read, is returned.
                    if (cursor.getCount() > 1)
                    {
                        boolean match = true;

                        // keeps the id whose name equals displayName, otherwise the last one read
                        while (cursor.moveToNext() && match)
                        {
                            // result is updated before the name check, so when the loop stops on a
                            // match it already holds the matching contact's id.
                            int contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                            result = contactId;
                            String selection = ContactsContract.Contacts._ID + "=" + contactId;

                            // The previous per-contact cursor is closed before the next query
                            // replaces it; the last one is closed in the finally block.
                            if (cursorRaw != null)
                            {
                                cursorRaw.close();
                            }

                            // Selecting by _ID returns at most one contact row per candidate,
                            // whose display name is compared with displayName exactly and
                            // case-sensitively.
                            cursorRaw = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, selection, null, null);

                            while (cursorRaw.moveToNext())
                            {
                                String nativeName = cursorRaw.getString(cursorRaw.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                                if (nativeName != null)
                                {
                                    if (nativeName.equals(displayName))
                                    {
                                        match = false;
                                    }
                                }
                            }
                        }
                    }
                    else if (cursor.moveToFirst())
                    {
                        // A zero-row result makes moveToFirst return false and leaves result at 0.
                        result = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                    }
                }
            }
        }
        catch (final IllegalArgumentException ex)
        {
            Log.log("ContactsNativeDB: getContactIDFromNumber: exception");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            if (cursorRaw != null)
            {
                cursorRaw.close();
            }
        }

        return result;
    }

    /**
     * Reads the PHOTO_ID of one contact. Contact id 0 is treated as no contact and skips the
     * query; the method returns 0 when there is no row or the query throws
     * IllegalArgumentException.
     */
    public int getPhotoIdFromContactId(final int contactId)
    {
        Log.log("ContactsNativeDB: getPhotoIdFromContactId: contactId=", contactId);

        int result = 0;
        Cursor cursor = null;

        try
        {
            if (contactId != 0)
            {
                // The id is an int, so concatenating it into the selection can only add digits and
                // a possible minus sign.
                final String selection = ContactsContract.Contacts._ID + "=" + contactId;
                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, PHOTO_PROJECTION, selection, null, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        result = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
                    }
                }
            }
        }
        catch (final IllegalArgumentException ex)
        {
            Log.log("ContactsNativeDB: getPhotoIdFromContactId: exception");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the full-size display photo for a photo id, or null when no photo data row has that
     * id, the row has no photo file, or anything fails. A photo held only as a blob in the row is
     * not decoded here; loadContactAvatarThumb reads photos through the contact's photo directory
     * instead.
     */
    public Bitmap getAvatarFromPhotoId(final long photoId)
    {
        Log.log("ContactsNativeDB: getAvatarFromPhotoId: photoId=", photoId);

        try
        {
            final String selection = Data.PHOTO_ID + "=? AND " + Data.MIMETYPE + "=?";
            final String[] selectionArgs = { String.valueOf(photoId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };

            // A null projection returns all columns, which is what makes PHOTO_FILE_ID readable by
            // name below.
            final Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        // Check for a photo file ID
                        final long photoFileId = cursor.getLong(cursor.getColumnIndex(Photo.PHOTO_FILE_ID));
                        // Only a positive file id points at a stored display photo; any other
                        // value falls through to the null return below.
                        if (photoFileId > 0)
                        {
                            return loadDisplayPhoto(photoFileId);
                        }
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        catch (final Exception e)
        {
            Log.log("ContactsNativeDB: getAvatarFromPhotoId: exception");
        }

        return null;
    }

    /**
     * Loads an avatar from a photo file id
     * 
     * @param photoFileId
     *            Photo file id
     */
    private Bitmap loadDisplayPhoto(final long photoFileId)
    {
        // DisplayPhoto was added in API level 14, so on older releases the method returns null
        // without touching the provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // The file id is appended as the last path segment; for example file id 12 gives
            // DisplayPhoto.CONTENT_URI followed by "/12".
            final Uri photoUri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, photoFileId);
            try
            {
                // The bitmap is decoded straight from the descriptor's stream, and the descriptor
                // is closed afterwards.
                final AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(photoUri, "r");
                try
                {
                    return BitmapFactory.decodeStream(fd.createInputStream());
                }
                finally
                {
                    fd.close();
                }
            }
            catch (final Throwable t)
            {
                // Throwable is caught, so an OutOfMemoryError while decoding a large photo also
                // ends in a null result instead of escaping.
                t.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Loads a contact's photo through the contact's photo directory, after first checking that the
     * contact has a photo data row. Returns null below API level 11, when there is no photo row,
     * when the check throws, or when opening or decoding the stream fails.
     */
    public Bitmap loadContactAvatarThumb(final int contactId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Stays false when the photo query returns no rows, which ends the method with null
            // before any stream is opened.
            boolean hasPhoto = false;

            try
            {
                // The existence check avoids opening a stream for contacts without a photo row;
                // reaching the first row is enough, so no column is read.
                final Cursor photoCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                        null, null);

                if (photoCursor == null)
                {
                    return null;
                }

                try
                {
                    if (photoCursor.moveToFirst())
                    {
                        hasPhoto = true;
                    }
                }
                finally
                {
                    photoCursor.close();
                }

                if (!hasPhoto)
                {
                    return null;
                }
            }
            catch (final Exception ex)
            {
                ex.printStackTrace();
                return null;
            }

            // For contact 42 this builds the Contacts content URI followed by "/42"; the photo
            // directory is then appended to form the path that openInputStream reads.
            final Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            Log.log("ContactsNativeDB", " : loadContactAvatarThumb : personUri=", personUri);

            final Uri photoUri = Uri.withAppendedPath(personUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            InputStream avatarDataStream = null;
            Bitmap avatar = null;

            try
            {
                avatarDataStream = contentResolver.openInputStream(photoUri);
                avatar = BitmapFactory.decodeStream(avatarDataStream);
            }
            catch (final Exception e)
            {
                // Any failure while opening or decoding becomes a null bitmap; the stream is still
                // closed in the finally block.
                avatar = null;
            }
            finally
            {
                // Errors from close are printed and ignored so they cannot replace the bitmap
                // already decoded.
                try
                {
                    if (avatarDataStream != null)
                        avatarDataStream.close();
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            return avatar;
        }

        return null;
    }

    /**
     * Lists one entry per structured-name data row, sorted by display name, with contact id, photo
     * id, display name and starred flag. short_list caps the result at 50 rows; on any exception
     * the trace is printed and the list read so far, possibly empty, is returned.
     */
    public ArrayList getNativeContactRootEntryList(final boolean short_list)
    {
        Log.log("ContactsNativeDB: getNativeContactRootEntryList");

        final ArrayList contactRootList = new ArrayList();

        try
        {
            final Uri uri = Data.CONTENT_URI;
            // COLLATE NOCASE makes the SQLite sort ignore the case of ASCII letters, so "alice"
            // and "Alice" sort together.
            String sort_order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";

            if (short_list)
            {
                // The limit is appended to the sort-order argument, giving for example
                // "display_name COLLATE NOCASE ASC LIMIT 50".
                sort_order += " LIMIT 50";
            }

            // Restricting to the structured-name MIME type keeps only name rows, so phone, email
            // and other rows of the same contacts add no entries.
            final String where = Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                    + "'";

            // With a null projection all Data columns come back, including the contact-level
            // PHOTO_ID and STARRED read below.
            final Cursor c = contentResolver.query(uri, null, where, null, sort_order);

            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        do
                        {
                            final ContactEntry entry = new ContactEntry();
                            entry.contactId = c.getInt(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                            entry.photoId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID));
                            entry.displayName = c.getString(c
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                            entry.starred = (c.getInt(c
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.STARRED)) == 1);
                            contactRootList.add(entry);
                        }
                        while (c.moveToNext());
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return contactRootList;
    }

    /**
     * Same mapping as getNativeContactRootEntryList, limited to rows whose STARRED column is 1 and
     * never capped. starred is set to true directly because the selection already requires it.
     */
    public ArrayList getNativeFavoriteContactRootEntryList()
    {
        Log.log("ContactsNativeDB: getNativeFavoriteContactRootEntryList");

        final ArrayList list = new ArrayList();

        try
        {
            final Uri uri = Data.CONTENT_URI;
            final String sort_order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC";
            final String where = Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                    + "'" + " AND " + ContactsContract.CommonDataKinds.StructuredName.STARRED + "=1";

            final Cursor c = contentResolver.query(uri, null, where, null, sort_order);

            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        do
                        {
                            final ContactEntry entry = new ContactEntry();
                            entry.contactId = c.getInt(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                            entry.photoId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID));
                            entry.displayName = c.getString(c
                                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                            entry.starred = true;
                            list.add(entry);
                        }
                        while (c.moveToNext());
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Searches for contacts whose number, normalized number or display name contains the given
     * text, in two passes: first phone rows, giving one entry per matching number, then name rows,
     * adding contacts whose name matches but that had no matching phone row. currIds holds the
     * contact ids already present so the second pass adds each remaining contact at most once.
     */
    public ArrayList getNativeContactListWithSearch(final String prefix)
    {
        Log.log("ContactsNativeDB: getNativeContactListWithSearch: search=", prefix);

        final ArrayList result = new ArrayList();
        final ArrayList currIds = new ArrayList();

        Cursor rawCursor = null;
        try
        {
            final Uri uri = Phone.CONTENT_URI;

            // COLLATE LOCALIZED is the Android SQLite collation that orders names by the device
            // locale's rules.
            final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            // The parentheses group the two number tests, and the display-name test is ORed with
            // them, so a row matches when any of the three columns contains the text.
            final String where = ("(" + Phone.NORMALIZED_NUMBER + " like ?" + " OR " + Phone.NUMBER + " like ?" + ")" + " OR "
                    + ContactsContract.Contacts.DISPLAY_NAME + " like ?");
            // Each pattern wraps the text in % wildcards for a substring match; for example "55"
            // gives "%55%", which matches a number such as "+1 555 0100" as well as a name
            // containing "55". The text is bound, not concatenated, but % or _ inside it still act
            // as LIKE wildcards.
            final String[] args = new String[] { "%" + prefix + "%", "%" + prefix + "%", "%" + prefix + "%" };
            rawCursor = contentResolver.query(uri, PHONE_PROJECTION, where, args, sortOrder);

            if (rawCursor != null)
            {
                try
                {
                    if (rawCursor.moveToFirst())
                    {
                        do
                        {
                            final ContactEntry entry = new ContactEntry();
                            entry.contactId = rawCursor.getInt(rawCursor.getColumnIndex(Phone.CONTACT_ID));
                            entry.displayName = rawCursor.getString(rawCursor.getColumnIndex(Phone.DISPLAY_NAME));
                            entry.type = rawCursor.getInt(rawCursor.getColumnIndex(Phone.TYPE));
                            entry.photoId = rawCursor.getInt(rawCursor.getColumnIndex(Phone.PHOTO_ID));
                            entry.number = rawCursor.getString(rawCursor.getColumnIndex(Phone.NUMBER));
                            entry.normalizedNumber = rawCursor.getString(rawCursor.getColumnIndex(Phone.NORMALIZED_NUMBER));
                            entry.label = rawCursor.getString(rawCursor.getColumnIndex(Phone.LABEL));
                            entry.starred = (rawCursor.getInt(rawCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1);

                            if (entry.label == null)
                            {
                                entry.label = ContactLookup.getPhoneTypeName(entry.type);
                            }

                            if (rawCursor.getInt(rawCursor.getColumnIndex(Phone.IS_PRIMARY)) > 0)
                            {
                                entry.primary = true;
                            }

                            if (rawCursor.getInt(rawCursor.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
                            {
                                entry.superPrimary = true;
                            }

                            if (entry.normalizedNumber == null)
                            {
                                entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                            }

                            result.add(entry);

                            // ArrayList.contains compares the boxed Integer ids with equals, so
                            // ids match by value; the check keeps currIds free of repeats when one
                            // contact has several matching numbers.
                            if (!currIds.contains(entry.contactId))
                            {
                                currIds.add(entry.contactId);
                            }
                        }
                        while (rawCursor.moveToNext());
                    }
                }
                finally
                {
                    rawCursor.close();
                    // Clearing the variable after closing lets the second query reuse it, and the
                    // second finally block closes whichever cursor it then holds.
                    rawCursor = null;
                }
            }

            // The second pass runs on the Data table, limited to structured-name rows, to catch
            // contacts whose name matches but that had no phone row matched above.
            final Uri groupUri = Data.CONTENT_URI;

            final String groupWhere = ContactsContract.Contacts.DISPLAY_NAME + " like ?" + " AND " + Data.MIMETYPE + " = ?";

            final String[] groupArgs = new String[] { "%" + prefix + "%", StructuredName.CONTENT_ITEM_TYPE };
            // These results are appended after the phone-pass entries, so the returned list is two
            // sorted runs, phone entries first and name-only entries after them, not one sorted
            // sequence.
            rawCursor = contentResolver.query(groupUri, null, groupWhere, groupArgs, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

            if (rawCursor != null)
            {
                try
                {
                    if (rawCursor.moveToFirst())
                    {
                        do
                        {
                            final ContactEntry entry = new ContactEntry();
                            rawCursor.getInt(rawCursor.getColumnIndex(Contacts._ID));
                            entry.contactId = rawCursor.getInt(rawCursor.getColumnIndex(StructuredName.CONTACT_ID));
                            entry.displayName = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            entry.photoId = rawCursor.getInt(rawCursor.getColumnIndex(Contacts.PHOTO_ID));
                            entry.starred = (rawCursor.getInt(rawCursor.getColumnIndexOrThrow(ContactsContract.Contacts.STARRED)) == 1);

                            // Contacts already added by the phone pass are skipped, so a matched
                            // contact keeps its phone entries and gets no extra name-only entry.
                            // Name-only entries carry only the id, name, photo id and starred flag
                            // read from this row.
                            if (!currIds.contains(entry.contactId))
                            {
                                result.add(entry);
                                currIds.add(entry.contactId);
                            }
                        }
                        while (rawCursor.moveToNext());
                    }
                }
                finally
                {
                    rawCursor.close();
                    rawCursor = null;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs only the phone-row half of getNativeContactListWithSearch. Each matching phone row
     * becomes its own entry with no de-duplication, so a contact with two matching numbers appears
     * twice and contacts without numbers never appear.
     */
    public ArrayList getNativeCallableContactListWithSearch(final String prefix)
    {
        Log.log("ContactsNativeDB: getNativeCallableContactListWithSearch: search=", prefix);

        final ArrayList result = new ArrayList();
        final ArrayList currIds = new ArrayList();

        Cursor rawCursor = null;
        try
        {
            final Uri uri = Phone.CONTENT_URI;

            final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            final String where = ("(" + Phone.NORMALIZED_NUMBER + " like ?" + " OR " + Phone.NUMBER + " like ?" + ")" + " OR "
                    + ContactsContract.Contacts.DISPLAY_NAME + " like ?");

            final String[] args = new String[] { "%" + prefix + "%", "%" + prefix + "%", "%" + prefix + "%" };
            rawCursor = contentResolver.query(uri, PHONE_PROJECTION, where, args, sortOrder);

            if (rawCursor != null)
            {
                try
                {
                    if (rawCursor.moveToFirst())
                    {
                        do
                        {
                            final ContactEntry entry = new ContactEntry();
                            entry.contactId = rawCursor.getInt(rawCursor.getColumnIndex(Phone.CONTACT_ID));
                            entry.displayName = rawCursor.getString(rawCursor.getColumnIndex(Phone.DISPLAY_NAME));
                            entry.type = rawCursor.getInt(rawCursor.getColumnIndex(Phone.TYPE));
                            entry.photoId = rawCursor.getInt(rawCursor.getColumnIndex(Phone.PHOTO_ID));
                            entry.number = rawCursor.getString(rawCursor.getColumnIndex(Phone.NUMBER));
                            entry.normalizedNumber = rawCursor.getString(rawCursor.getColumnIndex(Phone.NORMALIZED_NUMBER));
                            entry.label = rawCursor.getString(rawCursor.getColumnIndex(Phone.LABEL));
                            entry.starred = (rawCursor.getInt(rawCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1);

                            if (entry.label == null)
                            {
                                entry.label = ContactLookup.getPhoneTypeName(entry.type);
                            }

                            if (rawCursor.getInt(rawCursor.getColumnIndex(Phone.IS_PRIMARY)) > 0)
                            {
                                entry.primary = true;
                            }

                            if (rawCursor.getInt(rawCursor.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
                            {
                                entry.superPrimary = true;
                            }

                            if (entry.normalizedNumber == null)
                            {
                                entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                            }

                            result.add(entry);
                        }
                        while (rawCursor.moveToNext());
                    }
                }
                finally
                {
                    rawCursor.close();
                    rawCursor = null;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Lists the phone rows of starred contacts, sorted by display name, collapsing consecutive
     * rows of the same contact into one entry that keeps a primary or super-primary number when
     * one is seen first.
     */
    public ArrayList getNativeCallableFavoriteContactEntryList()
    {
        Log.log("ContactsNativeDB: getNativeCallableFavoriteContactEntryList");

        final ArrayList list = new ArrayList();

        try
        {
            final Uri uri = Phone.CONTENT_URI;
            // The StructuredName constant names the same STARRED column as Phone, so the test
            // works on the phone table; any non-zero value counts as starred.
            final String where = ContactsContract.CommonDataKinds.StructuredName.STARRED + "!=0";
            final String sort_order = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            final Cursor c = contentResolver.query(uri, PHONE_PROJECTION, where, null, sort_order);

            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                    {
                        do
                        {
                            final ContactEntry entry = new ContactEntry();
                            entry.contactId = c.getInt(c.getColumnIndex(Phone.CONTACT_ID));
                            entry.photoId = c.getInt(c.getColumnIndex(Phone.PHOTO_ID));
                            // Set without reading the column, since the selection already admits
                            // only starred rows.
                            entry.starred = true;
                            entry.displayName = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                            entry.type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            entry.number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            entry.normalizedNumber = c.getString(c.getColumnIndex(Phone.NORMALIZED_NUMBER));
                            entry.label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

                            if (entry.normalizedNumber == null)
                            {
                                entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                            }

                            if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY)) > 0)
                            {
                                entry.primary = true;
                            }

                            if (c.getInt(c.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
                            {
                                entry.superPrimary = true;
                            }

                            if (entry.label == null)
                            {
                                entry.label = ContactLookup.getPhoneTypeName(entry.type);
                            }

                            // dont want duplicates (override with default if exists)
                            if (list.size() > 0 && ((ContactEntry) list.get(list.size() - 1)).contactId == entry.contactId)
                            {
                                // Only the last list entry is compared, so collapsing works for
                                // rows of one contact that arrive next to each other in the sort.
                                // Example: contact 7 with rows A (not primary) then B (primary)
                                // adds A, then B replaces it; if A were primary, B would be
                                // skipped. With three non-primary rows, each later row replaces
                                // the one before.
                                final ContactEntry current = (ContactEntry) list.get(list.size() - 1);

                                if (current.primary || current.superPrimary)
                                {
                                    // Inside a do-while, continue jumps to the moveToNext()
                                    // condition, so the skipped row is dropped and the loop
                                    // carries on with the next row.
                                    continue;
                                }

                                list.remove(list.size() - 1);
                                list.add(entry);
                            }
                            else
                            {
                                list.add(entry);
                            }
                        }
                        while (c.moveToNext());
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Maps a remote SIP URI to a contact by looking up its user part as a phone number. When
     * nothing matches, a placeholder is returned with that user part as both number and normalized
     * number and the label "Unknown", so this method never returns null.
     */
    public ContactEntry getContactFromRemoteSipUri(final oblafen.Uri sipUri)
    {
        Log.log("ContactsNativeDB: getContactFromRemoteSipUri");

        final String sipNumber = sipUri.getUsername();

        ContactEntry result = getNativeContactEntryFromNumber(sipNumber);

        if (result == null)
        {
            result = new ContactEntry();

            result.normalizedNumber = sipUri.getUsername();
            result.number = sipNumber;
            result.label = "Unknown";
        }

        return result;
    }

    /**
     * Same lookup and mapping as getFirstContactFoundWithNumber, used by the SIP path. Returns
     * null on an empty encoded number, no match, or IllegalArgumentException, and closes the
     * cursor in every case.
     */
    private ContactEntry getNativeContactEntryFromNumber(final String contactNumber)
    {
        Log.log("ContactsNativeDB: getNativeContactEntryFromNumber: contactNumber=", contactNumber);

        ContactEntry result = null;
        Cursor name_cursor = null;

        try
        {
            final String encodedNumber = Uri.encode(contactNumber);

            if (encodedNumber != null && !encodedNumber.equals(""))
            {
                final Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber);

                name_cursor = contentResolver.query(filterUri, PHONE_LOOKUP_PROJECTION, null, null, null);

                if (name_cursor != null && name_cursor.moveToFirst())
                {
                    result = new ContactEntry();

                    result.contactId = name_cursor.getInt(name_cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    result.photoId = name_cursor.getInt(name_cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                    result.displayName = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    result.type = name_cursor.getInt(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                    result.number = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                    result.normalizedNumber = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.NORMALIZED_NUMBER));
                    result.label = name_cursor.getString(name_cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));

                    if (result.normalizedNumber == null)
                    {
                        result.normalizedNumber = AvatarUtils.normalizeNumber(result.number);
                    }

                    if (result.label == null)
                    {
                        result.label = ContactLookup.getPhoneTypeName(result.type);
                    }
                }
            }
        }
        catch (final IllegalArgumentException ex)
        {
            Log.log("ContactsNativeDB: getNativeContactEntryFromNumber: exception");
            result = null;
        }
        finally
        {
            if (name_cursor != null)
            {
                name_cursor.close();
            }
        }

        return result;
    }

    /**
     * Lists every phone row of one contact, one entry per number, with the same label and
     * normalization fallbacks as the other phone queries. Contact id 0 returns an empty list
     * without querying; an IllegalArgumentException keeps the entries read so far.
     */
    public ArrayList getNativePhoneContactFromContactId(final int contactId)
    {
        Log.log("ContactsNativeDB: getNativePhoneContactFromContactId: contactId=", contactId);

        final ArrayList contactPhoneList = new ArrayList();
        Cursor c = null;

        try
        {
            if (contactId != 0)
            {
                // The contact id is an int, so concatenating it adds only digits and a sign; the
                // MIME type is quoted as a SQL string literal.
                final String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId + " AND "
                        + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";

                c = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, where, null, null);

                if (c.moveToFirst())
                {
                    do
                    {
                        final ContactEntry entry = new ContactEntry();

                        entry.contactId = c.getInt(c.getColumnIndex(Phone.CONTACT_ID));
                        entry.displayName = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                        entry.type = c.getInt(c.getColumnIndex(Phone.TYPE));
                        entry.photoId = c.getInt(c.getColumnIndex(Phone.PHOTO_ID));
                        entry.number = c.getString(c.getColumnIndex(Phone.NUMBER));
                        entry.normalizedNumber = c.getString(c.getColumnIndex(Phone.NORMALIZED_NUMBER));
                        entry.label = c.getString(c.getColumnIndex(Phone.LABEL));
                        entry.starred = (c.getInt(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1);

                        if (entry.label == null)
                        {
                            entry.label = ContactLookup.getPhoneTypeName(entry.type);
                        }

                        if (c.getInt(c.getColumnIndex(Phone.IS_PRIMARY)) > 0)
                        {
                            entry.primary = true;
                        }

                        if (c.getInt(c.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
                        {
                            entry.superPrimary = true;
                        }

                        if (entry.normalizedNumber == null)
                        {
                            entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                        }

                        contactPhoneList.add(entry);
                    }
                    while (c.moveToNext());
                }
            }
        }
        catch (final IllegalArgumentException ex)
        {
            Log.log("ContactsNativeDB: getNativePhoneContactFromContactId: exception");
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return contactPhoneList;
    }

    /**
     * Sets or clears the contact-level starred flag by _ID. Returns true only when at least one
     * row was updated, and false when no contact has that id or the update throws. Example:
     * contact 5 with isFavorite true writes 1 to the starred column of the row whose _id is 5.
     */
    public boolean updateContactFavoriteStatus(final boolean isFavorite, final int contactId)
    {
        Log.log("ContactsNativeDB: updateContactFavoriteStatus: contactId=", contactId, " isFavorite=", isFavorite);
        boolean success = true;

        try
        {
            final ContentValues values = new ContentValues();
            // The StructuredName constant names the same STARRED column that the Contacts table
            // has, so the value lands on the contact row itself.
            values.put(ContactsContract.CommonDataKinds.StructuredName.STARRED, isFavorite ? 1 : 0);
            success = contentResolver.update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + "=?",
                    new String[] { String.valueOf(contactId) }) > 0;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Makes one number the contact's default by sending two updates in one batch: first clear
     * IS_PRIMARY and IS_SUPER_PRIMARY on all of the contact's data rows, then set both on rows
     * whose normalized number matches. Returns true unless the batch throws, so a number matching
     * no row still returns true and leaves the contact with no default.
     */
    public boolean updateDefaultNumberStatus(final int contactId, final String normalizedNumber)
    {
        Log.log("ContactsNativeDB: updateContactFavoriteStatus: contactId=", contactId, " normalizedNumber=",
                normalizedNumber);
        boolean success = true;

        try
        {
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // This clearing step has to come first; in the other order it would reset the flags
            // just set on the chosen number.
            operations.add(ContentProviderOperation.newUpdate(DATA_URI)
                    .withSelection(Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) })
                    .withValue(Phone.IS_PRIMARY, 0).withValue(Phone.IS_SUPER_PRIMARY, 0).build());

            // Matching on the normalized number flags every row of the contact with that
            // normalized form, for example the same number saved twice.
            final String where = Phone.CONTACT_ID + "=? AND " + Phone.NORMALIZED_NUMBER + "=?";
            final String[] selectionArgs = { String.valueOf(contactId), normalizedNumber };

            operations.add(ContentProviderOperation.newUpdate(DATA_URI).withSelection(where, selectionArgs)
                    .withValue(Phone.IS_SUPER_PRIMARY, 1).withValue(Phone.IS_PRIMARY, 1).build());

            // applyBatch sends both operations to the contacts authority in one call, applied in
            // list order.
            final ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);

            // One result comes back per operation, so a successful batch logs 2.
            Log.log("ContactsNativeDB: updateDefaultNumberStatus: result.size=", results.length);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Builds a ContactCard from every Data row of one contact, timing the query and mapping for
     * the log. An empty result or a failure still returns a card, with only the entries mapped
     * before the failure.
     */
    public ContactCard getContactCardEntry(final int contactId)
    {
        Log.log("ContactsNativeDB: getContactCardEntry: contactId=", contactId);
        final long start = System.currentTimeMillis();
        final ContactCard contact = new ContactCard();

        try
        {
            final String where = Data.CONTACT_ID + "=?";
            final String[] args = { String.valueOf(contactId) };

            // A null projection returns all columns, so every kind-specific alias read by
            // addContactDataRow is available on each row.
            final Cursor c = contentResolver.query(Data.CONTENT_URI, null, where, args, null);

            if (c != null)
            {
                try
                {
                    // addContactDataRow reads the current row before advancing, so it is called
                    // only after moveToFirst succeeded; an empty cursor skips it and leaves the
                    // card empty.
                    if (c.moveToFirst())
                    {
                        addContactDataRow(contact, c);
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        final long end = System.currentTimeMillis();

        Log.log("ContactsNativeDB: getContactCardEntry: duration=", end - start);

        return contact;
    }

    /**
     * Walks the cursor from its current row to the end and adds one detail per row, chosen by the
     * row's MIME type; rows of other types, photo rows among them, are skipped. Every branch
     * except the name branch first checks contact.getEntries().contains, so a detail equal to one
     * already on the card, by the model's equals, is not added again.
     */
    private void addContactDataRow(final ContactCard contact, final Cursor c)
    {
        do
        {
            // The MIME type column is read with getColumnIndexOrThrow, so a cursor without it
            // throws on the first row instead of matching no branch.
            final String mimeType = c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE));

            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final ContactDetail root = new ContactDetail();

                root.contactType = ContactType.CONTACT_ROOT_TYPE;
                root.contactId = c.getInt(c.getColumnIndexOrThrow(StructuredName.CONTACT_ID));
                root.displayName = c.getString(c.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
                root.photoId = c.getInt(c.getColumnIndexOrThrow(StructuredName.PHOTO_ID));
                root.starred = (c.getInt(c.getColumnIndexOrThrow(StructuredName.STARRED)) == 1);
                root.visible = false;
                root.prefix = c.getString(c.getColumnIndexOrThrow(StructuredName.PREFIX));
                root.firstName = c.getString(c.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
                root.middleName = c.getString(c.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
                root.lastName = c.getString(c.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
                root.suffix = c.getString(c.getColumnIndexOrThrow(StructuredName.SUFFIX));

                contact.addEntry(root);
            }
            else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final PhoneContact pc = new PhoneContact();

                pc.contactType = ContactType.CONTACT_PHONE_TYPE;
                pc.contactId = c.getInt(c.getColumnIndex(Phone.CONTACT_ID));
                pc.displayName = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
                pc.numberType = c.getInt(c.getColumnIndex(Phone.TYPE));
                pc.unformattedNumber = c.getString(c.getColumnIndex(Phone.NUMBER));
                pc.photoId = c.getInt(c.getColumnIndex(Phone.PHOTO_ID));
                pc.normalizedNumber = c.getString(c.getColumnIndex(Phone.NORMALIZED_NUMBER));
                pc.numberLabel = c.getString(c.getColumnIndex(Phone.LABEL));

                if (c.getInt(c.getColumnIndex(Phone.IS_PRIMARY)) > 0)
                {
                    pc.isPrimaryNumber = true;
                }

                if (c.getInt(c.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
                {
                    pc.isSuperPrimaryNumber = true;
                }

                if (c.getInt(c.getColumnIndex(Phone.STARRED)) == 1)
                {
                    pc.starred = true;
                }

                if (pc.numberLabel == null)
                {
                    pc.numberLabel = ContactLookup.getPhoneTypeName(pc.numberType);
                }

                if (pc.normalizedNumber == null)
                {
                    pc.normalizedNumber = AvatarUtils.normalizeNumber(pc.unformattedNumber);
                }

                // The key is computed after the normalization fallback, so it is derived from
                // NUMBER whenever the provider gave no normalized value.
                pc.key = AvatarUtils.getNumberKey(pc.normalizedNumber);

                if (!contact.getEntries().contains(pc))
                {
                    contact.addEntry(pc);
                }
            }
            else if (Email.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final EmailContact ec = new EmailContact();

                ec.contactType = ContactType.CONTACT_EMAIL_TYPE;
                ec.email = c.getString(c.getColumnIndexOrThrow(Email.ADDRESS));
                ec.type = c.getInt(c.getColumnIndexOrThrow(Email.TYPE));
                // Email labels always come from the numeric type through ContactLookup; no stored
                // label column is read for emails.
                ec.label = ContactLookup.getEmailTypeName(ec.type);

                if (!contact.getEntries().contains(ec))
                {
                    contact.addEntry(ec);
                }
            }
            else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final SipContact sc = new SipContact();

                sc.contactType = ContactType.CONTACT_SIP_TYPE;
                sc.sipAddress = c.getString(c.getColumnIndexOrThrow(SipAddress.SIP_ADDRESS));

                if (!contact.getEntries().contains(sc))
                {
                    contact.addEntry(sc);
                }
            }
            else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final AddressContact ac = new AddressContact();

                ac.contactType = ContactType.CONTACT_ADDRESS_TYPE;
                // Line breaks in the formatted address become semicolons, so "1 Main
                // St\nSpringfield" is stored as "1 Main St;Springfield" and fits on one line.
                ac.address = c.getString(c.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS)).replace("\n", ";");
                ac.type = c.getInt(c.getColumnIndexOrThrow(StructuredPostal.TYPE));
                // Like emails, address labels are derived from the numeric type only.
                ac.label = ContactLookup.getAddressTypeName(ac.type);

                if (!contact.getEntries().contains(ac))
                {
                    contact.addEntry(ac);
                }
            }
            else if (Website.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final WebsiteContact wc = new WebsiteContact();

                wc.contactType = ContactType.CONTACT_WEBSITE_TYPE;
                wc.url = c.getString(c.getColumnIndexOrThrow(Website.URL));

                if (!contact.getEntries().contains(wc))
                {
                    contact.addEntry(wc);
                }
            }
            else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final OrganizationContact oc = new OrganizationContact();

                oc.contactType = ContactType.CONTACT_ORG_TYPE;
                oc.organization = c.getString(c.getColumnIndexOrThrow(Organization.COMPANY));
                oc.title = c.getString(c.getColumnIndexOrThrow(Organization.TITLE));

                if (!contact.getEntries().contains(oc))
                {
                    contact.addEntry(oc);
                }
            }
            else if (Event.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                final EventContact ec = new EventContact();

                ec.contactType = ContactType.CONTACT_EVENT_TYPE;
                // The start date is kept as the stored string, without parsing.
                ec.startDate = c.getString(c.getColumnIndexOrThrow(Event.START_DATE));
                ec.type = c.getInt(c.getColumnIndexOrThrow(Event.TYPE));
                ec.label = ContactLookup.getEventTypeName(ec.type);

                if (!contact.getEntries().contains(ec))
                {
                    contact.addEntry(ec);
                }
            }
        }
        while (c.moveToNext());
    }

    /**
     * Returns a cursor over every Data row on the device with ALL_CONTACTS_PROJECTION, meant for
     * populateContactImportEntryListFromCursor. The caller owns the cursor and must close it; null
     * comes back when the query throws IllegalArgumentException, and other exceptions reach the
     * caller.
     */
    public Cursor getAllNativeContactCursor()
    {
        Log.log("ContactsNativeDB: getAllNativeContactCursor");

        Cursor rawCursor = null;
        try
        {
            final Uri uri = Data.CONTENT_URI;
            rawCursor = contentResolver.query(uri, ALL_CONTACTS_PROJECTION, null, null, null);
        }
        catch (final IllegalArgumentException ex)
        {
            Log.log("ContactsNativeDB: getAllNativeContactCursor: exception");
            rawCursor = null;
        }

        return rawCursor;
    }

    /**
     * Converts the rows of a cursor from getAllNativeContactCursor into ContactImportEntry
     * objects, one per row, appended to contactImportEntries. Only rows whose contact id is in
     * cachedRootNameIds are used; each kept row gets a root detail from the contact-level columns
     * plus one kind-specific detail. The cursor's position is moved to its end and it is not
     * closed here.
     */
    public void populateContactImportEntryListFromCursor(final ArrayList contactImportEntries,
            final ArrayList cachedRootNameIds, final Cursor contactCursor)
    {
        Log.log("ContactsNativeDB: populateContactImportEntryListFromCursor: contactImportEntries.size=",
                contactImportEntries.size());

        // An empty cursor adds nothing to the list.
        if (contactCursor.moveToFirst())
        {
            do
            {
                // contains compares boxed Integer values with equals, so cachedRootNameIds must
                // hold Integer ids for any row to be kept; continue jumps to the moveToNext
                // condition.
                if (!cachedRootNameIds.contains(contactCursor.getInt(contactCursor.getColumnIndex(Data.CONTACT_ID))))
                {
                    continue;
                }

                final ContactImportEntry entry = new ContactImportEntry();

                final String mime = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));

                // The root is read for every kept row, whatever its type, so each detail is paired
                // with its contact's id, display name, photo id and starred flag.
                final ContactDetail root = readRootEntry(contactCursor);

                // For a name row the root itself is the detail and is passed as both arguments to
                // setDetail, after the name parts are filled in.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime))
                {
                    root.prefix = contactCursor.getString(contactCursor.getColumnIndexOrThrow(StructuredName.PREFIX));
                    root.firstName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
                    root.middleName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
                    root.lastName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
                    root.suffix = contactCursor.getString(contactCursor.getColumnIndexOrThrow(StructuredName.SUFFIX));

                    // Each branch calls applyHeaderTypes on its detail before setDetail.
                    ContactLookup.applyHeaderTypes(root);

                    entry.setDetail(root, root);
                }
                else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final PhoneContact pc = new PhoneContact();

                    pc.contactType = ContactType.CONTACT_PHONE_TYPE;
                    // Phone columns are read with getColumnIndex, relying on
                    // ALL_CONTACTS_PROJECTION to include each of them.
                    pc.contactId = contactCursor.getInt(contactCursor.getColumnIndex(Phone.CONTACT_ID));
                    pc.displayName = contactCursor.getString(contactCursor.getColumnIndex(Phone.DISPLAY_NAME));
                    pc.numberType = contactCursor.getInt(contactCursor.getColumnIndex(Phone.TYPE));
                    pc.unformattedNumber = contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
                    pc.photoId = contactCursor.getInt(contactCursor.getColumnIndex(Phone.PHOTO_ID));
                    pc.normalizedNumber = contactCursor.getString(contactCursor.getColumnIndex(Phone.NORMALIZED_NUMBER));
                    pc.numberLabel = contactCursor.getString(contactCursor.getColumnIndex(Phone.LABEL));

                    if (contactCursor.getInt(contactCursor.getColumnIndex(Phone.IS_PRIMARY)) > 0)
                    {
                        pc.isPrimaryNumber = true;
                    }

                    if (contactCursor.getInt(contactCursor.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
                    {
                        pc.isSuperPrimaryNumber = true;
                    }

                    if (contactCursor.getInt(contactCursor.getColumnIndex(Phone.STARRED)) == 1)
                    {
                        pc.starred = true;
                    }

                    if (pc.numberLabel == null)
                    {
                        pc.numberLabel = ContactLookup.getPhoneTypeName(pc.numberType);
                    }

                    if (pc.normalizedNumber == null)
                    {
                        pc.normalizedNumber = AvatarUtils.normalizeNumber(pc.unformattedNumber);
                    }

                    pc.key = AvatarUtils.getNumberKey(pc.normalizedNumber);

                    ContactLookup.applyHeaderTypes(pc);

                    entry.setDetail(root, pc);
                }
                else if (Email.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final EmailContact ec = new EmailContact();

                    ec.contactType = ContactType.CONTACT_EMAIL_TYPE;
                    ec.email = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Email.ADDRESS));
                    ec.type = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(Email.TYPE));
                    ec.label = ContactLookup.getEmailTypeName(ec.type);

                    ContactLookup.applyHeaderTypes(ec);

                    entry.setDetail(root, ec);
                }
                else if (SipAddress.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final SipContact sc = new SipContact();

                    sc.contactType = ContactType.CONTACT_SIP_TYPE;
                    sc.sipAddress = contactCursor.getString(contactCursor.getColumnIndexOrThrow(SipAddress.SIP_ADDRESS));

                    ContactLookup.applyHeaderTypes(sc);

                    entry.setDetail(root, sc);
                }
                else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final AddressContact ac = new AddressContact();

                    ac.contactType = ContactType.CONTACT_ADDRESS_TYPE;
                    // Same semicolon substitution for line breaks as in addContactDataRow, so card
                    // and import keep addresses in one format.
                    ac.address = contactCursor.getString(contactCursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS))
                            .replace("\n", ";");
                    ac.type = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(StructuredPostal.TYPE));
                    ac.label = ContactLookup.getAddressTypeName(ac.type);

                    ContactLookup.applyHeaderTypes(ac);

                    entry.setDetail(root, ac);
                }
                else if (Website.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final WebsiteContact wc = new WebsiteContact();

                    wc.contactType = ContactType.CONTACT_WEBSITE_TYPE;
                    wc.url = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Website.URL));

                    ContactLookup.applyHeaderTypes(wc);

                    entry.setDetail(root, wc);
                }
                else if (Organization.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final OrganizationContact oc = new OrganizationContact();

                    oc.contactType = ContactType.CONTACT_ORG_TYPE;
                    oc.organization = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Organization.COMPANY));
                    oc.title = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Organization.TITLE));

                    ContactLookup.applyHeaderTypes(oc);

                    entry.setDetail(root, oc);
                }
                else if (Event.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final EventContact ec = new EventContact();

                    ec.contactType = ContactType.CONTACT_EVENT_TYPE;
                    ec.startDate = contactCursor.getString(contactCursor.getColumnIndexOrThrow(Event.START_DATE));
                    ec.type = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(Event.TYPE));
                    ec.label = ContactLookup.getEventTypeName(ec.type);

                    ContactLookup.applyHeaderTypes(ec);

                    entry.setDetail(root, ec);
                }
                else if (Photo.CONTENT_ITEM_TYPE.equals(mime))
                {
                    final PhotoContact pc = new PhotoContact();

                    pc.contactType = ContactType.CONTACT_PHOTO_TYPE;

                    final long photoFileId = contactCursor.getLong(contactCursor.getColumnIndex(Photo.PHOTO_FILE_ID));

                    // Only a positive file id produces a display-photo URI string; the PHOTO blob
                    // below is read for every photo row either way.
                    if (photoFileId > 0)
                    {
                        pc.photoUri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, photoFileId).toString();
                    }

                    pc.photoData = contactCursor.getBlob(contactCursor.getColumnIndexOrThrow(Photo.PHOTO));

                    ContactLookup.applyHeaderTypes(pc);

                    entry.setDetail(root, pc);
                }

                // An entry is kept only when both detail and field are non-null after this row;
                // rows whose type matches no branch never call setDetail.
                if (entry.detail != null && entry.field != null)
                {
                    contactImportEntries.add(entry);
                }
            }
            while (contactCursor.moveToNext());
        }
    }

    /**
     * Fills the contact-level fields that every Data row carries. contactType is set before
     * anything can fail, so a missing column leaves a root of the right type with the later fields
     * unset; the exception is printed, not thrown.
     */
    private ContactDetail readRootEntry(final Cursor contactCursor)
    {
        final ContactDetail root = new ContactDetail();

        try
        {
            root.contactType = ContactType.CONTACT_ROOT_TYPE;

            root.contactId = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(StructuredName.CONTACT_ID));
            root.displayName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            root.photoId = contactCursor.getInt(contactCursor.getColumnIndexOrThrow(StructuredName.PHOTO_ID));
            root.starred = (contactCursor.getInt(contactCursor.getColumnIndexOrThrow(StructuredName.STARRED)) == 1);
        }
        catch (final IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }

        return root;
    }
}
