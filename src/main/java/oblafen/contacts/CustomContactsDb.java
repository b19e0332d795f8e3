/*
 * Stores user-created contacts in one SQLCipher table. Each contact is several rows sharing one
 * _id: a root row holding the name parts, plus one row per phone, email, SIP address, postal
 * address, website, organization, event or photo, told apart by the mime_type text. The singleton
 * opens the file with a key from UIController.getAndroidId, and every query and write outside the
 * schema callbacks gets its handle through getDatabase. insertContactEntry copies the contact-wide
 * _id, photo_id, display_name and starred onto every row, so reads can filter one row kind without
 * a join. Reads build ContactEntry lists for listing, search and caller lookup, or a ContactCard
 * through readContactEntries.
 */
package oblafen.contacts;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import oblafen.contacts.model.AddressContact;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.ContactField;
import oblafen.contacts.model.ContactImportEntry;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.EmailContact;
import oblafen.contacts.model.EventContact;
import oblafen.contacts.model.HeaderType;
import oblafen.contacts.model.OrganizationContact;
import oblafen.contacts.model.PhoneContact;
import oblafen.contacts.model.PhotoContact;
import oblafen.contacts.model.SipContact;
import oblafen.contacts.model.WebsiteContact;

public class CustomContactsDb extends SQLiteOpenHelper {
    /**
     * Passed to notifyChange after a successful insertContact, updateContact, deleteContact or
     * updateContactFavoriteStatus, so observers registered on this URI can reload.
     */
    public static final Uri CUSTOM_CONTACTS_URI = Uri.parse("sqlite://com.meldevo.oblafen.contacts.custom.db/CUSTOM_CONTACTS_TABLE");
    /**
     * Created on the first getInstance call and kept afterwards; the Context passed then is the
     * one held for content-resolver work.
     */
    private static CustomContactsDb instance = null;
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so lower-case collate clauses match as well; at least
     * one whitespace character is required before COLLATE and between the two words.
     */
    private static final Pattern COLLATE_PATTERN = Pattern.compile("\\s+COLLATE\\s+(LOCALIZED|UNICODE)", 2);
    /**
     * Tags written to mime_type, one per row kind. The same strings appear as literals in the SQL
     * and ContentValues below and are stored in existing rows, so a tag must stay identical
     * everywhere it occurs.
     */
    private final String ROOT_MIME_TYPE = "STRUCTURE_ROOT_TYPE";
    private final String PHOTO_MIME_TYPE = "STRUCTURE_PHOTO_TYPE";
    private final String PHONE_MIME_TYPE = "STRUCTURE_PHONE_TYPE";
    private final String EMAIL_MIME_TYPE = "STRUCTURE_EMAIL_TYPE";
    private final String WEBSITE_MIME_TYPE = "STRUCTURE_WEBSITE_TYPE";
    private final String SIP_MIME_TYPE = "STRUCTURE_SIP_ADDRESS_TYPE";
    private final String ADDRESS_MIME_TYPE = "STRUCTURE_ADDRESS_TYPE";
    private final String ORGANIZATION_MIME_TYPE = "STRUCTURE_ORGANIZATION_TYPE";
    private final String EVENT_MIME_TYPE = "STRUCTURE_EVENT_TYPE";
    /**
     * Column names; each matches a column declared in the CREATE TABLE statement of createTable
     * and the literals the queries use.
     */
    private final String ID_COLUMN = "_id";
    private final String MIME_TYPE_COLUMN = "mime_type";
    private final String DISPLAY_NAME_COLUMN = "display_name";
    private final String PHOTO_ID_COLUMN = "photo_id";
    private final String STARRED_COLUMN = "starred";
    private final String HEADER_TYPE_COLUMN = "header_type";
    private final String PREFIX_COLUMN = "prefix";
    private final String FIRST_NAME_COLUMN = "first_name";
    private final String MIDDLE_NAME_COLUMN = "middle_name";
    private final String LAST_NAME_COLUMN = "last_name";
    private final String SUFFIX_COLUMN = "suffix";
    private final String NUMBER_COLUMN = "number";
    private final String NUMBER_TYPE_COLUMN = "number_type";
    private final String NUMBER_LABEL_COLUMN = "number_label";
    private final String NORMALIZED_NUMBER_COLUMN = "normalized_number";
    private final String PRIMARY_NUMBER_COLUMN = "primary_number";
    private final String EMAIL_COLUMN = "email";
    private final String EMAIL_TYPE_COLUMN = "email_type";
    private final String EMAIL_LABEL_COLUMN = "email_label";
    private final String SIP_ADDRESS_COLUMN = "sip_address";
    private final String ADDRESS_COLUMN = "address";
    private final String ADDRESS_TYPE_COLUMN = "address_type";
    private final String ADDRESS_LABEL_COLUMN = "address_label";
    private final String ORGANIZATION_COLUMN = "organization";
    private final String ORGANIZATION_ROLE_COLUMN = "organization_role";
    private final String PHOTO_THUMBNAIL_COLUMN = "photo_thumbnail";
    private final String PHOTO_FILE_URI_COLUMN = "photo_file_uri";
    private final String WEBSITE_COLUMN = "website";
    private final String EVENT_START_DATE_COLUMN = "event_start_date";
    private final String EVENT_TYPE_COLUMN = "event_type";
    /**
     * Used through getContentResolver, both for change notifications after writes and for opening
     * photo URIs in getAvatarFromPhotoId.
     */
    private final Context context;
    /**
     * Passphrase passed to the migration call and to getWritableDatabase; set once in the
     * constructor.
     */
    private String encryptionKey;

    /**
     * Returns the one shared helper and builds it on first use; a Context passed on a later call
     * is ignored.
     */
    public static CustomContactsDb getInstance(Context context) {
        if(instance == null) {
            instance = new CustomContactsDb(context);
        }

        return instance;
    }

    /**
     * Opens no database itself; SQLiteOpenHelper opens the encrypted file lazily on the first
     * getWritableDatabase call. Version 4 means a file at an older version goes through onUpgrade,
     * which discards its rows.
     */
    private CustomContactsDb(Context context) {
        super(context, "com.meldevo.oblafen.contacts.custom.encrypted.db", null, 4);
        Log.log("ContactsCustomDB", " <init>");
        // The sqlcipher native library is loaded before anything touches the database, including
        // the migration call two steps later.
        BeamApp.loadLibrarySafely("sqlcipher");
        this.context = context;
        // The key must be set before migrateDatabase runs, because the same value is passed to it
        // and later to getWritableDatabase.
        this.encryptionKey = UIController.getAndroidId(context);

        // migrate previous database to the encrypted one
        UIController.migrateDatabase(context, "com.meldevo.oblafen.contacts.custom.db", "com.meldevo.oblafen.contacts.custom.encrypted.db", this.encryptionKey);
    }

    /**
     * Returns the writable handle, opened first with encryptionKey. On any exception it prints the
     * trace and calls getWritableDatabase again with an empty string. An exception from that
     * second call is not caught here and reaches the calling method.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;

        try {
            Log.log("ContactsCustomDB: getWritableDatabaseInternal: open encrypted");
            db = getWritableDatabase(this.encryptionKey);
        } catch(Exception e) {
            e.printStackTrace();
            Log.log("ContactsCustomDB: getWritableDatabaseInternal: retry plain text");
            db = getWritableDatabase("");
        }

        return db;
    }

    /**
     * Called by SQLiteOpenHelper when the file has no schema yet, and by onUpgrade after the table
     * is dropped.
     */
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Creates the single table that holds every row kind. IF NOT EXISTS lets it run against a file
     * that already has the table.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            // _id has no key or unique constraint because a contact is stored as several rows
            // sharing one _id, one per field. Columns that do not apply to a row kind stay NULL,
            // for example number on an email row.
            db.execSQL("CREATE TABLE IF NOT EXISTS CUSTOM_CONTACTS_TABLE (_id INTEGER," + "mime_type TEXT," + "display_name TEXT," + "prefix TEXT," + "first_name TEXT," + "middle_name TEXT," + "last_name TEXT," + "suffix TEXT," + "photo_id INTEGER," + "number TEXT," + "number_type INTEGER," + "number_label TEXT," + "normalized_number TEXT," + "primary_number INTEGER," + "starred INTEGER," + "email TEXT," + "email_type INTEGER," + "email_label TEXT," + "sip_address TEXT," + "address TEXT," + "address_type INTEGER," + "address_label TEXT," + "event_start_date TEXT," + "event_type INTEGER," + "organization TEXT," + "organization_role TEXT," + "website TEXT," + "photo_thumbnail BLOB," + "photo_file_uri TEXT," + "header_type INTEGER" +");");
        } catch(SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any upgrade drops CUSTOM_CONTACTS_TABLE with every stored contact and recreates it empty.
     * For example, opening a version-3 file with this version-4 helper loses all custom contacts.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.logMessage("ContactsCustomDB: onUpgrade: oldVersion=", Integer.valueOf(oldVersion), ", newVersion=", Integer.valueOf(newVersion));
            db.execSQL("DROP TABLE IF EXISTS CUSTOM_CONTACTS_TABLE");
            this.onCreate(db);
        } catch(SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds every phone row to numberMap, keyed by its normalized number, and returns the same map.
     * When two rows share a normalized number, the row the cursor returns later replaces the
     * earlier one. With no phone rows the map comes back unchanged. A null map comes back as null,
     * because the first put throws and the catch absorbs it.
     */
    public HashMap fillNumberCache(HashMap numberMap) {
        Log.log(new Object[]{"ContactsCustomDB: fillNumberContactCache"});

        try {
            // Only phone rows carry number fields, so the filter on the phone tag keeps root,
            // email and other rows out of the map.
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE mime_type='" + "STRUCTURE_PHONE_TYPE" + "'";
            Cursor cur = this.getDatabase().rawQuery(sql, null);
            if(cur != null) {
                try {
                    // The cursor starts before the first row, so moveToNext visits each row once
                    // and returns false at once on an empty result.
                    while(cur.moveToNext()) {
                        ContactEntry entry = new ContactEntry();
                        entry.isCustom = true;
                        entry.contactId = cur.getInt(cur.getColumnIndex("_id"));
                        entry.displayName = cur.getString(cur.getColumnIndex("display_name"));
                        entry.type = cur.getInt(cur.getColumnIndex("number_type"));
                        entry.number = cur.getString(cur.getColumnIndex("number"));
                        entry.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                        entry.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                        entry.label = cur.getString(cur.getColumnIndex("number_label"));
                        // starred counts only when it is exactly 1, while primary_number counts
                        // for any value above 0. A row with starred 2 would read as not starred
                        // here.
                        entry.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                        if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                            entry.primary = true;
                        }

                        // Rows saved without a label get the name ContactLookup gives for the
                        // numeric number type.
                        if(entry.label == null) {
                            entry.label = ContactLookup.getPhoneTypeName(entry.type);
                        }

                        // insertContactEntry writes a normalized number for each phone row. This
                        // rebuilds it with the same AvatarUtils call when the column is NULL, so
                        // the map key is derived the same way.
                        if(entry.normalizedNumber == null) {
                            entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                        }

                        numberMap.put(entry.normalizedNumber, entry);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when a column read throws.
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return numberMap;
    }

    /**
     * Returns the first phone row whose normalized_number equals the normalized input, or null
     * when nothing matches or an error is caught. With no ORDER BY, SQLite decides which of
     * several matching rows comes first.
     */
    public ContactEntry getFirstContactWithNumber(String phoneNumber) {
        Log.log(new Object[]{"ContactsCustomDB: getFirstContactFoundWithNumber: contactNumber=", phoneNumber});
        ContactEntry entry = null;

        try {
            String query = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE normalized_number=? AND mime_type=\'" + "STRUCTURE_PHONE_TYPE" + "\'";
            // The input goes through the same AvatarUtils normalization used at insert time, so
            // numbers written differently but normalizing to the same text find the same row. A
            // null normalization result binds as the text null.
            Cursor cur = this.getDatabase().rawQuery(query, new String[]{String.valueOf(AvatarUtils.normalizeNumber(phoneNumber))});
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        entry = new ContactEntry();
                        entry.isCustom = true;
                        entry.contactId = cur.getInt(cur.getColumnIndex("_id"));
                        entry.displayName = cur.getString(cur.getColumnIndex("display_name"));
                        entry.type = cur.getInt(cur.getColumnIndex("number_type"));
                        entry.number = cur.getString(cur.getColumnIndex("number"));
                        entry.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                        entry.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                        entry.label = cur.getString(cur.getColumnIndex("number_label"));
                        entry.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                        if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                            entry.primary = true;
                        }

                        if(entry.label == null) {
                            entry.label = ContactLookup.getPhoneTypeName(entry.type);
                        }

                        if(entry.normalizedNumber == null) {
                            entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                        }
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Returns the first phone row whose display_name equals name, ignoring case through upper() on
     * both sides, or null. Only phone rows are searched, so a contact without a phone number is
     * never found.
     */
    public ContactEntry getFirstContactWithName(String name) {
        Log.log(new Object[]{"ContactsCustomDB: getFirstContactFoundWithName: displayName=", name});
        ContactEntry entry = null;

        try {
            String query = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE upper(display_name)=upper(?) AND mime_type=\'" + "STRUCTURE_PHONE_TYPE" + "\'";
            // String.valueOf turns a null name into the text null, so the query then looks for a
            // contact with that literal name.
            Cursor cur = this.getDatabase().rawQuery(query, new String[]{String.valueOf(name)});
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        entry = new ContactEntry();
                        entry.isCustom = true;
                        entry.contactId = cur.getInt(cur.getColumnIndex("_id"));
                        entry.displayName = cur.getString(cur.getColumnIndex("display_name"));
                        entry.type = cur.getInt(cur.getColumnIndex("number_type"));
                        entry.number = cur.getString(cur.getColumnIndex("number"));
                        entry.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                        entry.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                        entry.label = cur.getString(cur.getColumnIndex("number_label"));
                        entry.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                        if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                            entry.primary = true;
                        }

                        if(entry.label == null) {
                            entry.label = ContactLookup.getPhoneTypeName(entry.type);
                        }

                        if(entry.normalizedNumber == null) {
                            entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                        }
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Returns the _id of the first phone row that matches both the normalized number and the
     * exact, case-sensitive display name. Returns 0 when no row matches or an error is caught.
     */
    public int getContactIdFromNumber(String phoneNumber, String name) {
        Log.log(new Object[]{"ContactsCustomDB: getContactIDFromNumber: number=", phoneNumber});
        int contactId = 0;

        try {
            String query = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE normalized_number=?" + " AND display_name=?" + " AND mime_type=\'" + "STRUCTURE_PHONE_TYPE" + "\'";
            Cursor cur = this.getDatabase().rawQuery(query, new String[]{String.valueOf(AvatarUtils.normalizeNumber(phoneNumber)), String.valueOf(name)});
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        contactId = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return contactId;
    }

    /**
     * Reads photo_id from the first phone row of the contact, not from its root row. A contactId
     * of 0 skips the query and returns 0, and a contact with no phone rows also gives 0.
     */
    public int getPhotoIdFromContactId(int contactId) {
        Log.log("ContactsCustomDB: getPhotoIdFromContactId: contactId=", Integer.valueOf(contactId));
        int photoId = 0;
        Cursor cur = null;

        try {
            if(contactId != 0) {
                String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE _id=" + contactId + " AND mime_type=\'" + "STRUCTURE_PHONE_TYPE" + "\'";
                cur = this.getDatabase().rawQuery(sql, null);
                if(cur != null && cur.moveToFirst()) {
                    photoId = cur.getInt(cur.getColumnIndexOrThrow("photo_id"));
                }
            }
        } catch(IllegalArgumentException e) {
            Log.log(new Object[]{"ContactsCustomDB: getPhotoIdFromContactId: exception"});
        } finally {
            if(cur != null) {
                cur.close();
            }

        }

        return photoId;
    }

    /**
     * Finds the photo row with this photo_id and decodes the image named by photo_file_uri. A
     * value naming an existing file is decoded from disk; anything else is parsed as a URI and
     * read through the content resolver. Returns null when no row matches, the column is null or
     * empty, or decoding fails.
     */
    public Bitmap getAvatarFromPhotoId(long photoId) {
        Log.log("ContactsCustomDB: getAvatarFromPhotoId: photoId=", Long.valueOf(photoId));
        Bitmap bitmap = null;

        try {
            String query = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE photo_id=" + String.valueOf(photoId) + " AND mime_type=\'" + "STRUCTURE_PHOTO_TYPE" + "\'";
            Cursor cur = this.getDatabase().rawQuery(query, null);

            try {
                if(cur != null && cur.moveToFirst()) {
                    String image_name = cur.getString(cur.getColumnIndex("photo_file_uri"));
                    if(image_name != null && !image_name.equals("")) {
                        File f = new File(image_name);
                        // The plain file path is tried first. A string with a scheme is not an
                        // existing path, so it falls through to the resolver branch.
                        if(f.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            // ARGB_8888 keeps full color and alpha at four bytes per pixel.
                            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions);
                        } else {
                            Uri uri = Uri.parse(image_name);
                            if(uri != null) {
                                // Opened read-only; the descriptor is closed in finally even when
                                // decoding throws.
                                AssetFileDescriptor fd = this.context.getContentResolver().openAssetFileDescriptor(uri, "r");
                                try {
                                    InputStream istream = fd.createInputStream();
                                    bitmap = BitmapFactory.decodeStream(istream);
                                    istream.close();
                                } finally {
                                    fd.close();
                                }
                            }
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(cur != null) {
                    cur.close();
                }
            }
        } catch(Exception ex) {
            Log.log(new Object[]{"ContactsCustomDB: getAvatarFromPhotoId: exception"});
        }

        return bitmap;
    }

    /**
     * Decodes the photo_thumbnail blob of the contact's photo row. Returns null when the device is
     * below API level 11, there is no photo row, the blob is NULL, or an exception or other
     * Throwable is caught.
     */
    public Bitmap getAvatarThumbnailFromContactId(int contactId) {
        Bitmap bitmap = null;
        int sdkVersion = Build.VERSION.SDK_INT;

        try {
            // Below API level 11 the query is skipped and null is returned.
            if(sdkVersion >= 11) {
                String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE _id=" + contactId + " AND mime_type=\'" + "STRUCTURE_PHOTO_TYPE" + "\'";
                Cursor cur = this.getDatabase().rawQuery(sql, null);
                if(cur == null) {
                    return bitmap;
                }

                try {
                    // The early returns here and below still run the finally block, so the cursor
                    // is closed on those paths too.
                    if(!cur.moveToFirst()) {
                        return bitmap;
                    }

                    byte[] blob = cur.getBlob(cur.getColumnIndex("photo_thumbnail"));
                    if(blob == null) {
                        return bitmap;
                    }

                    // BitmapFactory returns null for bytes it cannot decode, and that null passes
                    // through as the result.
                    bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.log(new Object[]{"ContactsCustomDB: getAvatarThumbnailFromContactId: exception"});
                } catch(Throwable t) {
                    t.printStackTrace();
                    Log.log(new Object[]{"ContactsCustomDB: getAvatarThumbnailFromContactId: exception Throwable"});
                } finally {
                    cur.close();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            Log.log(new Object[]{"ContactsCustomDB: getAvatarThumbnailFromContactId: exception"});
        }

        return bitmap;
    }

    /**
     * Lists every root row, one entry per contact that has a root row, sorted by display_name
     * ignoring case. Entries carry only id, name, photo id and starred; the number fields keep
     * their defaults.
     */
    public ArrayList getCustomContactRootEntryList(boolean limited) {
        Log.log(new Object[]{"ContactsCustomDB: getCustomContactRootEntryList"});
        ArrayList customContactRootEntryList = new ArrayList();

        try {
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE mime_type=\'" + "STRUCTURE_ROOT_TYPE" + "\' ORDER BY " + "display_name" + " COLLATE LOCALIZED ASC";
            // Turns COLLATE LOCALIZED into COLLATE NOCASE before the query runs, so the tail
            // becomes ORDER BY display_name COLLATE NOCASE ASC.
            sql = applyCollateNocase(sql);
            // LIMIT is appended after ORDER BY, so limited mode returns the first 50 contacts in
            // name order, not an arbitrary 50.
            if(limited) {
                sql = sql + " LIMIT 50";
            }

            Cursor cur = this.getDatabase().rawQuery(sql, null);
            if(cur != null) {
                try {
                    // The do-while after moveToFirst reads the first row before advancing, and
                    // adds nothing when the result is empty.
                    if(cur.moveToFirst()) {
                        do {
                            ContactEntry e = new ContactEntry();
                            e.isCustom = true;
                            e.contactId = cur.getInt(cur.getColumnIndex("_id"));
                            e.displayName = cur.getString(cur.getColumnIndex("display_name"));
                            e.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                            e.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                            customContactRootEntryList.add(e);
                        } while(cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e1) {
            e1.printStackTrace();
        }

        return customContactRootEntryList;
    }

    /**
     * Lists root rows whose starred is exactly 1, sorted by name as in
     * getCustomContactRootEntryList but with no limit.
     */
    public ArrayList getCustomFavoriteContactRootEntryList() {
        Log.log(new Object[]{"ContactsCustomDB: getCustomFavoriteContactRootEntryList"});
        ArrayList customFavoriteContactRootEntryList = new ArrayList();

        try {
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE starred=1 AND mime_type=\'" + "STRUCTURE_ROOT_TYPE" + "\' ORDER BY " + "display_name" + " COLLATE LOCALIZED ASC";
            String query = applyCollateNocase(sql);
            Cursor cur = this.getDatabase().rawQuery(query, null);
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        do {
                            ContactEntry e = new ContactEntry();
                            e.isCustom = true;
                            e.contactId = cur.getInt(cur.getColumnIndex("_id"));
                            e.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                            // Set directly because the query returns only rows with starred=1.
                            e.starred = true;
                            e.displayName = cur.getString(cur.getColumnIndex("display_name"));
                            customFavoriteContactRootEntryList.add(e);
                        } while(cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e1) {
            e1.printStackTrace();
        }

        return customFavoriteContactRootEntryList;
    }

    /**
     * Combines two searches for one search text. First it adds phone rows whose number, normalized
     * number or name contain the text, then root rows whose name contains it. Every matching phone
     * row is added, so a contact with two matching numbers appears twice. A root row is added only
     * when no phone row of that contact was added. Returns whatever was collected before any
     * error.
     */
    public ArrayList getCustomContactListWithSearch(String search) {
        Log.log(new Object[]{"ContactsCustomDB: getCustomContactListWithSearch: search=", search});
        ArrayList customContactListWithSearch = new ArrayList();
        ArrayList contactIdList = new ArrayList();

        try {
            // A null search becomes the text null through String.valueOf. Inside LIKE, a percent
            // sign or underscore in the search acts as a wildcard, and SQLite's LIKE ignores ASCII
            // case by default.
            String searchArg = String.valueOf(search);
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE display_name LIKE \'%\' || ? || \'%\' " + "AND mime_type=" + "\'" + "STRUCTURE_ROOT_TYPE" + "\'" + " ORDER BY " + "display_name" + " COLLATE LOCALIZED ASC";
            // The three LIKE tests are grouped in parentheses, so the phone-tag condition is ANDed
            // with their combined result.
            String sql_number = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE ((" + "normalized_number" + " LIKE \'%\' || ? || \'%\' OR " + "number" + " LIKE \'%\' || ? || \'%\') OR " + "display_name" + " like \'%\' || ? || \'%\') " + "AND mime_type=" + "\'" + "STRUCTURE_PHONE_TYPE" + "\'" + " ORDER BY " + "display_name" + " COLLATE LOCALIZED ASC";
            sql_number = applyCollateNocase(sql_number);
            sql = applyCollateNocase(sql);
            SQLiteDatabase db = this.getDatabase();
            // The same search text is bound three times, once for each placeholder in order.
            Cursor cur = db.rawQuery(sql_number, new String[]{searchArg, searchArg, searchArg});

            Cursor nameCur;
            ContactEntry entry;
            try {
                if(cur != null) {
                    if(cur.moveToFirst()) {
                        do {
                            entry = new ContactEntry();
                            entry.isCustom = true;
                            entry.contactId = cur.getInt(cur.getColumnIndex("_id"));
                            entry.displayName = cur.getString(cur.getColumnIndex("display_name"));
                            entry.type = cur.getInt(cur.getColumnIndex("number_type"));
                            entry.number = cur.getString(cur.getColumnIndex("number"));
                            entry.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                            entry.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                            entry.label = cur.getString(cur.getColumnIndex("number_label"));
                            entry.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                            if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                                entry.primary = true;
                            }

                            if(entry.label == null) {
                                entry.label = ContactLookup.getPhoneTypeName(entry.type);
                            }

                            if(entry.normalizedNumber == null) {
                                entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                            }

                            customContactListWithSearch.add(entry);
                            // contactIdList records which contacts already have a phone entry.
                            // ArrayList.contains scans the list, so each check takes time in
                            // proportion to the ids seen so far.
                            if(!contactIdList.contains(Integer.valueOf(entry.contactId))) {
                                contactIdList.add(Integer.valueOf(entry.contactId));
                            }
                        } while(cur.moveToNext());
                    }
                }
            } finally {
                if(cur != null) {
                    cur.close();
                }

            }

            // Runs after the phone pass so contactIdList is complete when root rows are checked.
            // Example with search ann: Anna (id 5, two phone rows) and Joann (id 7, no phones)
            // give Anna's two phone entries, then one root entry for Joann; Anna's root row is
            // skipped.
            nameCur = db.rawQuery(sql, new String[]{searchArg});

            try {
                if(nameCur != null) {
                    if(nameCur.moveToFirst()) {
                        do {
                            entry = new ContactEntry();
                            entry.isCustom = true;
                            entry.contactId = nameCur.getInt(nameCur.getColumnIndex("_id"));
                            entry.displayName = nameCur.getString(nameCur.getColumnIndex("display_name"));
                            entry.photoId = nameCur.getInt(nameCur.getColumnIndex("photo_id"));
                            entry.starred = nameCur.getInt(nameCur.getColumnIndexOrThrow("starred")) == 1;
                            if(!contactIdList.contains(Integer.valueOf(entry.contactId))) {
                                customContactListWithSearch.add(entry);
                                contactIdList.add(Integer.valueOf(entry.contactId));
                            }
                        } while(nameCur.moveToNext());
                    }
                }
            } finally {
                if(nameCur != null) {
                    nameCur.close();
                }

            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return customContactListWithSearch;
    }

    /**
     * The phone-row half of getCustomContactListWithSearch. It returns each phone row whose
     * number, normalized number or name contains the search, sorted by name, with no root rows and
     * no grouping by contact.
     */
    public ArrayList getCustomCallableContactListWithSearch(String search) {
        Log.log(new Object[]{"ContactsCustomDB: getCustomCallableContactListWithSearch: search=", search});
        ArrayList customCallableContactListWithSearch = new ArrayList();
        new ArrayList();

        try {
            String searchArg = String.valueOf(search);
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE ((" + "normalized_number" + " LIKE \'%\' || ? || \'%\' OR " + "number" + " LIKE \'%\' || ? || \'%\') OR " + "display_name" + " LIKE \'%\' || ? || \'%\') " + "AND mime_type=" + "\'" + "STRUCTURE_PHONE_TYPE" + "\'" + " ORDER BY " + "display_name" + " COLLATE LOCALIZED ASC";
            String query = applyCollateNocase(sql);
            Cursor cur = this.getDatabase().rawQuery(query, new String[]{searchArg, searchArg, searchArg});
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        do {
                            ContactEntry entry = new ContactEntry();
                            entry.isCustom = true;
                            entry.contactId = cur.getInt(cur.getColumnIndex("_id"));
                            entry.displayName = cur.getString(cur.getColumnIndex("display_name"));
                            entry.type = cur.getInt(cur.getColumnIndex("number_type"));
                            entry.number = cur.getString(cur.getColumnIndex("number"));
                            entry.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                            entry.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                            entry.label = cur.getString(cur.getColumnIndex("number_label"));
                            entry.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                            if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                                entry.primary = true;
                            }

                            if(entry.label == null) {
                                entry.label = ContactLookup.getPhoneTypeName(entry.type);
                            }

                            if(entry.normalizedNumber == null) {
                                entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                            }

                            customCallableContactListWithSearch.add(entry);
                        } while(cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return customCallableContactListWithSearch;
    }

    /**
     * Returns phone rows where both starred and primary_number are above 0, so each favorite
     * contact contributes its default number. A starred contact with no default number is left
     * out. Unlike the root favorite list, any positive starred value counts here.
     */
    public ArrayList getCustomCallableFavoriteContactEntryList() {
        Log.log(new Object[]{"ContactsCustomDB: getCustomCallableFavoriteContactEntryList"});
        ArrayList customCallableFavoriteContactEntryList = new ArrayList();

        try {
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE starred>0 AND primary_number>0 AND mime_type=\'" + "STRUCTURE_PHONE_TYPE" + "\' ORDER BY " + "display_name" + " COLLATE LOCALIZED ASC";
            String query = applyCollateNocase(sql);
            Cursor cur = this.getDatabase().rawQuery(query, null);
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        do {
                            ContactEntry e = new ContactEntry();
                            e.isCustom = true;
                            e.contactId = cur.getInt(cur.getColumnIndex("_id"));
                            e.displayName = cur.getString(cur.getColumnIndex("display_name"));
                            e.type = cur.getInt(cur.getColumnIndex("number_type"));
                            e.number = cur.getString(cur.getColumnIndex("number"));
                            e.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                            e.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                            e.label = cur.getString(cur.getColumnIndex("number_label"));
                            // Both flags are set directly because the WHERE clause already
                            // requires them.
                            e.primary = true;
                            e.starred = true;
                            if(e.label == null) {
                                e.label = ContactLookup.getPhoneTypeName(e.type);
                            }

                            if(e.normalizedNumber == null) {
                                e.normalizedNumber = AvatarUtils.normalizeNumber(e.number);
                            }

                            customCallableFavoriteContactEntryList.add(e);
                        } while(cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return customCallableFavoriteContactEntryList;
    }

    /**
     * Looks up the contact whose normalized number ends with the username part of the SIP URI;
     * returns that entry, or null.
     */
    public ContactEntry getContactFromRemoteSipUri(oblafen.Uri uri) {
        Log.log(new Object[]{"ContactsCustomDB: getContactFromRemoteSipUri"});
        ContactEntry contactEntry = this.getCustomContactEntryFromNumber(uri.getUsername());
        return contactEntry == null?null:contactEntry;
    }

    /**
     * Returns the first phone row whose normalized_number ends with number; the input is not
     * normalized first. For example, a stored 0044123456 matches the input 123456, and so does any
     * other stored number ending in those digits.
     */
    private ContactEntry getCustomContactEntryFromNumber(String number) {
        Log.log(new Object[]{"ContactsCustomDB: getCustomContactEntryFromNumber: contactNumber=", number});
        ContactEntry entry = null;

        try {
            // '%' || ? puts the wildcard only in front, which gives a suffix match rather than a
            // containment test.
            String query = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE normalized_number LIKE \'%\' || ? AND mime_type=\'" + "STRUCTURE_PHONE_TYPE" + "\'";
            Cursor cur = this.getDatabase().rawQuery(query, new String[]{String.valueOf(number)});
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        entry = new ContactEntry();
                        entry.isCustom = true;
                        entry.contactId = cur.getInt(cur.getColumnIndex("_id"));
                        entry.displayName = cur.getString(cur.getColumnIndex("display_name"));
                        entry.type = cur.getInt(cur.getColumnIndex("number_type"));
                        entry.number = cur.getString(cur.getColumnIndex("number"));
                        entry.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                        entry.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                        entry.label = cur.getString(cur.getColumnIndex("number_label"));
                        entry.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                        if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                            entry.primary = true;
                        }

                        if(entry.label == null) {
                            entry.label = ContactLookup.getPhoneTypeName(entry.type);
                        }

                        if(entry.normalizedNumber == null) {
                            entry.normalizedNumber = AvatarUtils.normalizeNumber(entry.number);
                        }
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Returns every phone row of one contact, in the order SQLite returns them, or an empty list.
     */
    public ArrayList getCustomPhoneContactFromContactId(int contactId) {
        Log.log("ContactsCustomDB: getCustomPhoneContactFromContactId: contactID=", Integer.valueOf(contactId));
        ArrayList customPhoneContactFromContactId = new ArrayList();

        try {
            String query = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE _id = " + contactId + " AND mime_type=" + "\'" + "STRUCTURE_PHONE_TYPE" + "\'";
            Cursor cur = this.getDatabase().rawQuery(query, null);
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        do {
                            ContactEntry e = new ContactEntry();
                            e.isCustom = true;
                            e.contactId = cur.getInt(cur.getColumnIndex("_id"));
                            e.displayName = cur.getString(cur.getColumnIndex("display_name"));
                            e.type = cur.getInt(cur.getColumnIndex("number_type"));
                            e.number = cur.getString(cur.getColumnIndex("number"));
                            e.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                            e.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                            e.label = cur.getString(cur.getColumnIndex("number_label"));
                            e.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                            if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                                e.primary = true;
                            }

                            if(e.label == null) {
                                e.label = ContactLookup.getPhoneTypeName(e.type);
                            }

                            if(e.normalizedNumber == null) {
                                e.normalizedNumber = AvatarUtils.normalizeNumber(e.number);
                            }

                            customPhoneContactFromContactId.add(e);
                        } while(cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return customPhoneContactFromContactId;
    }

    /**
     * Writes starred on every row with this _id, root and field rows alike. Root favorite lists
     * read starred from root rows and callable favorites read it from phone rows, so both must
     * change together. Returns true and notifies observers only when at least one row changed.
     */
    public boolean updateContactFavoriteStatus(boolean startFav, int contactId) {
        Log.log("ContactsCustomDB: updateContactFavoriteStatus: contactId=", Integer.valueOf(contactId), " isFavorite=", Boolean.valueOf(startFav));
        boolean bRet = false;

        try {
            ContentValues values = new ContentValues();
            if(startFav) {
                values.put("starred", Integer.valueOf(1));
            } else {
                values.put("starred", Integer.valueOf(0));
            }

            // An id with no rows updates nothing, so the method returns false without notifying.
            if(this.getDatabase().update("CUSTOM_CONTACTS_TABLE", values, "_id=" + String.valueOf(contactId), null) > 0) {
                bRet = true;
                this.context.getContentResolver().notifyChange(CUSTOM_CONTACTS_URI, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Makes normalizedNumber the contact's default number in two updates. First primary_number is
     * cleared on all of the contact's phone rows, then it is set on rows whose normalized_number
     * equals the argument exactly. Returns false only when an exception is caught. A number that
     * matches no row leaves the contact with no default and still returns true.
     */
    public boolean updateDefaultNumberStatus(int contactId, String normalizedNumber) {
        Log.log("ContactsCustomDB: updateContactFavoriteStatus: contactId=", Integer.valueOf(contactId), " normalizedNumber=", normalizedNumber);
        boolean bRet = true;

        try {
            ContentValues values = new ContentValues();
            values.put("primary_number", Integer.valueOf(0));
            ContentValues values1 = new ContentValues();
            values1.put("primary_number", Integer.valueOf(1));
            SQLiteDatabase db = this.getDatabase();
            // Clearing must come first; done in the other order, the clear would also reset the
            // row just marked.
            db.update("CUSTOM_CONTACTS_TABLE", values, "_id=" + String.valueOf(contactId) + " AND mime_type=" + "\'" + "STRUCTURE_PHONE_TYPE" + "\'", null);
            // The argument must already be in stored normalized form, because it is compared with
            // normalized_number without being normalized here.
            int result = db.update("CUSTOM_CONTACTS_TABLE", values1, "_id=" + String.valueOf(contactId) + " AND " + "normalized_number" + "=?" + " AND mime_type=" + "\'" + "STRUCTURE_PHONE_TYPE" + "\'", new String[]{String.valueOf(normalizedNumber)});
            Log.log("ContactsCustomDB: updateDefaultNumberStatus: result.size=", Integer.valueOf(result));
        } catch(Exception e) {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    /**
     * Returns one more than the largest _id in the table, for use as the id of a new contact. An
     * empty table gives a NULL maximum; when getInt reads that as 0, the first id is 1. A caught
     * exception gives 0.
     */
    public int getNextContactId() {
        int id = 0;

        try {
            String query = "SELECT MAX(_id) FROM CUSTOM_CONTACTS_TABLE";
            Cursor cur = this.getDatabase().rawQuery(query, null);
            if(cur != null && cur.moveToFirst()) {
                id = cur.getInt(0);
                ++id;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Inserts every field row of one new contact inside a transaction. cd.contactId must already
     * hold the id to use, because each row copies it. Returns true and notifies observers when
     * insertContacts completes without throwing.
     */
    public boolean insertContact(ContactDetail cd, ArrayList contactFieldList) {
        boolean bRet = false;
        SQLiteDatabase killAllTransactions = this.getDatabase();
        killAllTransactions.beginTransaction();

        try {
            // Passing true for moveStructureRoot lets a CONTACT_ROOT_TYPE field in the list
            // produce the root row. Without such a field the contact gets field rows but appears
            // in no root list.
            this.insertContacts(cd, contactFieldList, killAllTransactions, true);
            bRet = true;
            // The rows become permanent at endTransaction in finally. An exception thrown before
            // setTransactionSuccessful rolls back every row of the contact.
            killAllTransactions.setTransactionSuccessful();
            if(bRet) {
                this.context.getContentResolver().notifyChange(CUSTOM_CONTACTS_URI, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {
            killAllTransactions.endTransaction();
        }

        return bRet;
    }

    /**
     * Inserts the fields in list order through insertContactEntry. Every element must be a
     * ContactField, or the cast throws and the caller's transaction is not marked successful.
     */
    private void insertContacts(ContactDetail cd, ArrayList contactFieldList, SQLiteDatabase db, boolean moveStructureRoot) {
        Iterator iterator = contactFieldList.iterator();

        while(iterator.hasNext()) {
            ContactField cf = (ContactField)iterator.next();
            this.insertContactEntry(cd, cf, db, moveStructureRoot);
        }

    }

    /**
     * Turns one field into one row. Every row repeats the contact's _id, photo_id, display_name
     * and starred from cd, and the kind-specific columns come from the field, cast to its model
     * class by contactType. A root field yields a row only when moveStructureRoot is true, and a
     * contactType not handled here inserts nothing.
     */
    public void insertContactEntry(ContactDetail cd, ContactField cf, SQLiteDatabase db, boolean moveStructureRoot) {
        ContentValues cv = new ContentValues();
        ContactType contactType = cf.contactType;
        // Only the root row stores the name parts. updateContact passes false here because it
        // updates the existing root row instead of inserting a new one.
        if(contactType == ContactType.CONTACT_ROOT_TYPE && moveStructureRoot) {
            cv.put("mime_type", "STRUCTURE_ROOT_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("prefix", cd.prefix);
            cv.put("first_name", cd.firstName);
            cv.put("middle_name", cd.middleName);
            cv.put("last_name", cd.lastName);
            cv.put("suffix", cd.suffix);
            // Header types are stored as enum ordinals and read back with HeaderType.values()[n].
            // Reordering HeaderType would change the meaning of stored rows, and an ordinal past
            // the end would throw on read.
            cv.put("header_type", Integer.valueOf(cd.headerType.ordinal()));
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_PHOTO_TYPE) {
            // Photo rows keep both the path or URI string read by getAvatarFromPhotoId and the
            // thumbnail bytes read by getAvatarThumbnailFromContactId.
            PhotoContact contProfile = (PhotoContact)cf;
            cv.put("mime_type", "STRUCTURE_PHOTO_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile.headerType.ordinal()));
            cv.put("photo_file_uri", contProfile.photoUri);
            cv.put("photo_thumbnail", contProfile.photoData);
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_PHONE_TYPE) {
            PhoneContact contProfile2 = (PhoneContact)cf;
            cv.put("mime_type", "STRUCTURE_PHONE_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile2.headerType.ordinal()));
            cv.put("number_type", Integer.valueOf(contProfile2.numberType));
            cv.put("number_label", contProfile2.numberLabel);
            // The number is stored twice, as entered and normalized: lookups compare
            // normalized_number, while entries report number as stored.
            cv.put("number", contProfile2.unformattedNumber);
            cv.put("normalized_number", AvatarUtils.normalizeNumber(contProfile2.unformattedNumber));
            // primary_number 1 marks the default number; updateDefaultNumberStatus later moves
            // this mark between the contact's phone rows.
            if(contProfile2.isPrimaryNumber) {
                cv.put("primary_number", Integer.valueOf(1));
            } else {
                cv.put("primary_number", Integer.valueOf(0));
            }

            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_EMAIL_TYPE) {
            EmailContact contProfile3 = (EmailContact)cf;
            cv.put("mime_type", "STRUCTURE_EMAIL_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile3.headerType.ordinal()));
            cv.put("email", contProfile3.email);
            cv.put("email_type", Integer.valueOf(contProfile3.type));
            cv.put("email_label", contProfile3.label);
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_SIP_TYPE) {
            SipContact contProfile4 = (SipContact)cf;
            cv.put("mime_type", "STRUCTURE_SIP_ADDRESS_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile4.headerType.ordinal()));
            cv.put("sip_address", contProfile4.sipAddress);
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_ADDRESS_TYPE) {
            AddressContact contProfile5 = (AddressContact)cf;
            cv.put("mime_type", "STRUCTURE_ADDRESS_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile5.headerType.ordinal()));
            cv.put("address", contProfile5.address);
            cv.put("address_type", Integer.valueOf(contProfile5.type));
            cv.put("address_label", contProfile5.label);
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_WEBSITE_TYPE) {
            WebsiteContact contProfile6 = (WebsiteContact)cf;
            cv.put("mime_type", "STRUCTURE_WEBSITE_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile6.headerType.ordinal()));
            cv.put("website", contProfile6.url);
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_ORG_TYPE) {
            OrganizationContact contProfile7 = (OrganizationContact)cf;
            cv.put("mime_type", "STRUCTURE_ORGANIZATION_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile7.headerType.ordinal()));
            cv.put("organization", contProfile7.organization);
            cv.put("organization_role", contProfile7.role);
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        } else if(contactType == ContactType.CONTACT_EVENT_TYPE) {
            EventContact contProfile8 = (EventContact)cf;
            cv.put("mime_type", "STRUCTURE_EVENT_TYPE");
            cv.put("_id", Integer.valueOf(cd.contactId));
            cv.put("photo_id", Integer.valueOf(cd.photoId));
            cv.put("display_name", cd.displayName);
            if(cd.starred) {
                cv.put("starred", Integer.valueOf(1));
            } else {
                cv.put("starred", Integer.valueOf(0));
            }

            cv.put("header_type", Integer.valueOf(contProfile8.headerType.ordinal()));
            cv.put("event_start_date", contProfile8.startDate);
            cv.put("event_type", Integer.valueOf(contProfile8.type));
            db.insert("CUSTOM_CONTACTS_TABLE", null, cv);
        }

    }

    /**
     * Replaces a contact's fields inside one transaction. It deletes all of the contact's non-root
     * rows, updates the name columns of its root row, and re-inserts the fields without a root. If
     * no root row with that id exists, the update changes nothing, the transaction is not marked
     * successful, the delete is rolled back, and the method returns false.
     */
    public boolean updateContact(ContactDetail cd, ArrayList contactFieldList) {
        boolean bRet = false;
        Log.log("ContactsCustomDB: updateContact: contactId=", Integer.valueOf(cd.contactId));
        SQLiteDatabase db = this.getDatabase();
        db.beginTransaction();

        try {
                // The root row is kept, so its starred and header_type survive; only its name
                // columns are rewritten below.
                db.delete("CUSTOM_CONTACTS_TABLE", "_id=" + String.valueOf(cd.contactId) + " AND mime_type!=" + "\'" + "STRUCTURE_ROOT_TYPE" + "\'", null);
                ContentValues values = new ContentValues();
                values.put("display_name", cd.displayName);
                values.put("prefix", cd.prefix);
                values.put("first_name", cd.firstName);
                values.put("middle_name", cd.middleName);
                values.put("last_name", cd.lastName);
                values.put("suffix", cd.suffix);
                // Fields are re-inserted only after the root update matched a row, so an unknown
                // id never gains field rows without a root.
                if(db.update("CUSTOM_CONTACTS_TABLE", values, "_id=" + String.valueOf(cd.contactId) + " AND mime_type=" + "\'" + "STRUCTURE_ROOT_TYPE" + "\'", null) > 0) {
                    // Passing false keeps insertContactEntry from adding a second root row when
                    // the list contains the root field.
                    this.insertContacts(cd, contactFieldList, db, false);
                    bRet = true;
                    db.setTransactionSuccessful();
                    this.context.getContentResolver().notifyChange(CUSTOM_CONTACTS_URI, null);
                }

        } catch(Exception e) {
            e.printStackTrace();
            bRet = false;
        } finally {
            db.endTransaction();
        }

        return bRet;
    }

    /**
     * Deletes every row with this _id, root and fields together. Returns true and notifies
     * observers only when at least one row was removed.
     */
    public boolean deleteContact(int contactId) {
        Log.log("ContactsCustomDB: deleteContact: contactId=", Integer.valueOf(contactId));
        SQLiteDatabase db = this.getDatabase();
        boolean success = false;

        try {
            if(db.delete("CUSTOM_CONTACTS_TABLE", "_id=" + String.valueOf(contactId), null) > 0) {
                success = true;
                this.context.getContentResolver().notifyChange(CUSTOM_CONTACTS_URI, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Copies imported entries in one transaction. It gives them fresh ids starting at
     * getNextContactId, then inserts each entry's field together with its detail. Returns true
     * only when all inserts ran without an exception; observers are not notified here.
     */
    public boolean copyContactImportEntries(ArrayList contactImportEntries) {
        Log.log("ContactsCustomDB: copyContactImportEntryListToCustomDB: contactImportEntries.size()=", Integer.valueOf(contactImportEntries.size()));
        SQLiteDatabase db = this.getDatabase();
        db.beginTransaction();
        boolean bRet = false;

        try {
            // Read inside the open transaction, so it sees the table as it was before this batch.
            int nextId = this.getNextContactId();
            int prevPhoneId = -1;

            Iterator iterator;
            ContactImportEntry cie;
            // entries of the same source contact share one new id; a change of source id moves to the next id
            for(iterator = contactImportEntries.iterator(); iterator.hasNext(); cie.detail.contactId = nextId) {
                // An entry with a null detail skips the id check below but then throws in the loop
                // update. That ends in the catch, which returns false with the batch rolled back.
                cie = (ContactImportEntry)iterator.next();
                // Only a change from the previous entry's source id advances nextId, so grouping
                // relies on each contact's entries being adjacent. Example with a separate detail
                // per entry and nextId 10: source ids 3, 3, 8, 3 get 10, 10, 11, 12.
                if(cie.detail != null && (prevPhoneId == -1 || prevPhoneId != cie.detail.contactId)) {
                    if(prevPhoneId != -1) {
                        ++nextId;
                    }

                    prevPhoneId = cie.detail.contactId;
                }

                // Phone fields carry their own contactId, so it gets the same new id.
                if(cie.field instanceof PhoneContact) {
                    ((PhoneContact)cie.field).contactId = nextId;
                }
            }

            iterator = contactImportEntries.iterator();

            while(iterator.hasNext()) {
                cie = (ContactImportEntry)iterator.next();
                // Passing true makes imported root fields become root rows; each entry's own
                // detail supplies the shared columns.
                this.insertContactEntry(cie.detail, cie.field, db, true);
            }

            bRet = true;
            db.setTransactionSuccessful();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return bRet;
    }

    /**
     * Collects every row with this _id into a new ContactCard and logs how long that took. An
     * unknown id gives an empty card, and a caught error gives a card holding whatever was read
     * before it.
     */
    public ContactCard getContactCardEntry(int contactId) {
        Log.log("ContactsCustomDB: getContactCardEntry: contactId=", Integer.valueOf(contactId));
        long currTime = System.currentTimeMillis();
        ContactCard cc = new ContactCard();

        try {
            String sql = "SELECT * FROM CUSTOM_CONTACTS_TABLE WHERE _id = " + String.valueOf(contactId);
            Cursor cur = this.getDatabase().rawQuery(sql, null);
            if(cur != null) {
                try {
                    if(cur.moveToFirst()) {
                        this.readContactEntries(cc, cur);
                    }
                } finally {
                    cur.close();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        long duration = System.currentTimeMillis() - currTime;
        Log.log("ContactsCustomDB: getContactCardEntry: duration=", Long.valueOf(duration));
        return cc;
    }

    /**
     * Converts each row by its mime_type into the matching model object and adds it to cc; a
     * mime_type not listed here is skipped. The cursor must already be on its first row, because
     * the do-while reads before it advances.
     */
    private void readContactEntries(ContactCard cc, Cursor cur) {
        do {
            String mimeType = cur.getString(cur.getColumnIndexOrThrow("mime_type"));
            if("STRUCTURE_ROOT_TYPE".equals(mimeType)) {
                ContactDetail cRet = new ContactDetail();
                cRet.contactType = ContactType.CONTACT_ROOT_TYPE;
                // header_type indexes HeaderType.values(), the reverse of the ordinal that
                // insertContactEntry stores.
                cRet.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                cRet.contactId = cur.getInt(cur.getColumnIndex("_id"));
                cRet.displayName = cur.getString(cur.getColumnIndex("display_name"));
                cRet.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                cRet.starred = cur.getInt(cur.getColumnIndexOrThrow("starred")) == 1;
                cRet.isCustom = true;
                cRet.prefix = cur.getString(cur.getColumnIndexOrThrow("prefix"));
                cRet.firstName = cur.getString(cur.getColumnIndexOrThrow("first_name"));
                cRet.middleName = cur.getString(cur.getColumnIndexOrThrow("middle_name"));
                cRet.lastName = cur.getString(cur.getColumnIndexOrThrow("last_name"));
                cRet.suffix = cur.getString(cur.getColumnIndexOrThrow("suffix"));
                cc.addEntry(cRet);
            } else if("STRUCTURE_PHONE_TYPE".equals(mimeType)) {
                PhoneContact number = new PhoneContact();
                number.contactType = ContactType.CONTACT_PHONE_TYPE;
                number.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                number.contactId = cur.getInt(cur.getColumnIndex("_id"));
                number.displayName = cur.getString(cur.getColumnIndex("display_name"));
                number.numberType = cur.getInt(cur.getColumnIndex("number_type"));
                number.unformattedNumber = cur.getString(cur.getColumnIndex("number"));
                number.photoId = cur.getInt(cur.getColumnIndex("photo_id"));
                number.normalizedNumber = cur.getString(cur.getColumnIndex("normalized_number"));
                number.numberLabel = cur.getString(cur.getColumnIndex("number_label"));
                number.isCustom = true;
                if(cur.getInt(cur.getColumnIndex("primary_number")) > 0) {
                    number.isPrimaryNumber = true;
                }

                if(cur.getInt(cur.getColumnIndex("starred")) == 1) {
                    number.starred = true;
                }

                if(number.numberLabel == null) {
                    number.numberLabel = ContactLookup.getPhoneTypeName(number.numberType);
                }

                if(number.normalizedNumber == null) {
                    number.normalizedNumber = AvatarUtils.normalizeNumber(number.unformattedNumber);
                }

                // formattedNumber is built from the normalized form, not from the number as
                // entered.
                number.formattedNumber = AvatarUtils.formatNumber(number.normalizedNumber);
                // An entry the card's contains check already reports as present is skipped, so
                // repeated equal rows add only one entry.
                if(!cc.getEntries().contains(number)) {
                    cc.addEntry(number);
                }
            } else if("STRUCTURE_EMAIL_TYPE".equals(mimeType)) {
                EmailContact email = new EmailContact();
                email.contactType = ContactType.CONTACT_EMAIL_TYPE;
                email.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                email.email = cur.getString(cur.getColumnIndexOrThrow("email"));
                email.type = cur.getInt(cur.getColumnIndexOrThrow("email_type"));
                // The label is derived from email_type each time; the email_label column written
                // at insert is not read here.
                email.label = ContactLookup.getEmailTypeName(email.type);
                if(!cc.getEntries().contains(email)) {
                    cc.addEntry(email);
                }
            } else if("STRUCTURE_SIP_ADDRESS_TYPE".equals(mimeType)) {
                SipContact sip = new SipContact();
                sip.contactType = ContactType.CONTACT_SIP_TYPE;
                sip.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                sip.sipAddress = cur.getString(cur.getColumnIndexOrThrow("sip_address"));
                if(!cc.getEntries().contains(sip)) {
                    cc.addEntry(sip);
                }
            } else if("STRUCTURE_ADDRESS_TYPE".equals(mimeType)) {
                AddressContact add = new AddressContact();
                add.contactType = ContactType.CONTACT_ADDRESS_TYPE;
                add.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                // Newlines in the stored address become semicolons. A NULL address throws here,
                // which ends the read with the entries collected so far, because
                // getContactCardEntry catches the exception.
                add.address = cur.getString(cur.getColumnIndexOrThrow("address")).replace("\n", ";");
                add.type = cur.getInt(cur.getColumnIndexOrThrow("address_type"));
                // As with email, the label comes from the numeric type, not from the address_label
                // column.
                add.label = ContactLookup.getAddressTypeName(add.type);
                if(!cc.getEntries().contains(add)) {
                    cc.addEntry(add);
                }
            } else if("STRUCTURE_WEBSITE_TYPE".equals(mimeType)) {
                WebsiteContact w = new WebsiteContact();
                w.contactType = ContactType.CONTACT_WEBSITE_TYPE;
                w.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                w.url = cur.getString(cur.getColumnIndexOrThrow("website"));
                if(!cc.getEntries().contains(w)) {
                    cc.addEntry(w);
                }
            } else if("STRUCTURE_ORGANIZATION_TYPE".equals(mimeType)) {
                OrganizationContact org = new OrganizationContact();
                org.contactType = ContactType.CONTACT_ORG_TYPE;
                org.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                org.organization = cur.getString(cur.getColumnIndexOrThrow("organization"));
                org.role = cur.getString(cur.getColumnIndexOrThrow("organization_role"));
                if(!cc.getEntries().contains(org)) {
                    cc.addEntry(org);
                }
            } else if("STRUCTURE_PHOTO_TYPE".equals(mimeType)) {
                PhotoContact p = new PhotoContact();
                p.contactType = ContactType.CONTACT_PHOTO_TYPE;
                p.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                p.photoUri = cur.getString(cur.getColumnIndexOrThrow("photo_file_uri"));
                p.photoData = cur.getBlob(cur.getColumnIndexOrThrow("photo_thumbnail"));
                // Photos are checked for duplicates against cc.getPhotos() rather than against
                // getEntries().
                if(!cc.getPhotos().contains(p)) {
                    cc.addEntry(p);
                }
            } else if("STRUCTURE_EVENT_TYPE".equals(mimeType)) {
                EventContact cont = new EventContact();
                cont.contactType = ContactType.CONTACT_EVENT_TYPE;
                cont.headerType = HeaderType.values()[cur.getInt(cur.getColumnIndex("header_type"))];
                cont.startDate = cur.getString(cur.getColumnIndexOrThrow("event_start_date"));
                cont.type = cur.getInt(cur.getColumnIndexOrThrow("event_type"));
                // The event label is derived from event_type through ContactLookup.
                cont.label = ContactLookup.getEventTypeName(cont.type);
                if(!cc.getEntries().contains(cont)) {
                    cc.addEntry(cont);
                }
            }
        } while(cur.moveToNext());

    }

    /**
     * Rewrites every COLLATE LOCALIZED or COLLATE UNICODE clause, in any letter case, to COLLATE
     * NOCASE. Example: ORDER BY display_name COLLATE LOCALIZED ASC becomes ORDER BY display_name
     * COLLATE NOCASE ASC. NOCASE folds only ASCII letters.
     */
    static String applyCollateNocase(String sql) {
        return COLLATE_PATTERN.matcher(sql).replaceAll(" COLLATE NOCASE");
    }

    /**
     * When the helper is garbage collected, gets the writable handle through getDatabase and
     * closes it before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        Log.log(new Object[]{"ContactsCustomDB: finalize"});
        SQLiteDatabase writableDB = this.getDatabase();
        if(writableDB != null) {
            Log.log(new Object[]{"ContactsCustomDB: finalize: closing writableDB"});
            writableDB.close();
        }

        super.finalize();
    }
}
