package oblafen.contacts;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.images.EntryCache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;

/**
 * This class provide an unified access interface to system and custom contacts databases depending on
 * used mode to use.
 */
public class BroadworksClient {

    /** Enum field to find behaviour to be used for searching contact database */
    private SourceMode mode = SourceMode.SPLIT;

    /** Context to use for creating adapters */
    private final Context context;

    /** a reference to a contacts database adapter */
    private ContactsNativeDB nativeSource = null;
    /** a reference to a custom contact data adapter */
    private CustomContactsDb customSource = null;

    /**
     * Setup instance by reading the source setting
     * 
     * @param applicationContext
     */
    public BroadworksClient(Context applicationContext) {
        // Every lookup below dereferences nativeSource and customSource. They are created only
        // when a context is given, so a null context leaves the default SPLIT mode with no
        // sources.
        this.context = applicationContext;
        if (this.context != null) {
            // Any value other than "split" or "custom" selects NATIVE.
            String mValue = readSourceSetting();
            if ("split".equals(mValue))
                this.mode = SourceMode.SPLIT;
            else if ("custom".equals(mValue))
                this.mode = SourceMode.CUSTOM;
            else
                this.mode = SourceMode.NATIVE;
            // The native adapter is constructed for this instance, while the custom one is
            // obtained through CustomContactsDb.getInstance.
            this.nativeSource = new ContactsNativeDB(applicationContext);
            this.customSource = CustomContactsDb.getInstance(applicationContext);
        }
    }

    /**
     * Determine what mode should be used for contact automatic searches
     * 
     * @return one setting
     */
    private String readSourceSetting() {
        // Only two values come out: "split" when BeamApp reports OTT mode, otherwise "native",
        // including when context is null.
        if (this.context != null) {
            if (BeamApp.isOttMode(context))
                return "split";
            return "native";
        }
        return "native";
    }

    /**
     * Utility getter to create correct new uri's to monitor contacts databases depending on search
     * settings
     * 
     * @return uri's search mode dependant or null
     */
    public Uri[] getSourceUris() {
        // These are the URIs to observe for changes. Split mode watches both tables, the native
        // data URI first.
        if (mode == SourceMode.CUSTOM)
            return new Uri[] {CustomContactsDb.CUSTOM_CONTACTS_URI};
        if (mode == SourceMode.NATIVE)
            return new Uri[] {ContactsNativeDB.DATA_URI};
        if (mode == SourceMode.SPLIT)
            return new Uri[] {ContactsNativeDB.DATA_URI, CustomContactsDb.CUSTOM_CONTACTS_URI};
        return null;
    }

    /**
     * Utility getter to fill address book map from underlying contact search mechanism
     */
    public void publishAddressMap() {
        // The map built here is handed to EntryCache on every call.
        HashMap map = new HashMap();

        if (mode == SourceMode.CUSTOM) {
            map = this.customSource.fillNumberCache(map);
        } else if (mode == SourceMode.NATIVE) {
            map = this.nativeSource.fillNumberContactCache(map);
        } else if (mode == SourceMode.SPLIT) {
            // Order matters here. The native fill runs first and its result is passed to the
            // custom fill, so the custom source works on the map the native fill returned.
            HashMap nativeMap = this.nativeSource.fillNumberContactCache(map);
            map = this.customSource.fillNumberCache(nativeMap);
        }

        EntryCache.getInstance().setEntries(map);
    }

    /**
     * Getter to access the first contact that matches a number string
     * 
     * @param nameNative telephone number to search for
     * @return contact row or null if none found
     */
    public ContactEntry getContactById(String nameNative) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getFirstContactWithNumber(nameNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getFirstContactFoundWithNumber(nameNative);
        } else if (mode == SourceMode.SPLIT) {
            // Split mode asks the custom source first and falls back to native only on null, so a
            // number present in both resolves to the custom contact.
            ContactEntry r = this.customSource.getFirstContactWithNumber(nameNative);
            if (r != null) {
                return r;
            } else {
                r = this.nativeSource.getFirstContactFoundWithNumber(nameNative);
                return r;
            }
        }
        return null;
    }

    /**
     * Getter to access the first contact that matches a name string
     * 
     * @param nameNative name to search for
     * @return contact entry or null if none found
     */
    public ContactEntry getContactByNumber(String nameNative) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getFirstContactWithName(nameNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getFirstContactFoundWithName(nameNative);
        } else if (mode == SourceMode.SPLIT) {
            // Same custom-first order as the number lookup: native is queried only when the custom
            // source finds no match.
            ContactEntry r = this.customSource.getFirstContactWithName(nameNative);
            if (r != null) {
                return r;
            } else {
                r = this.nativeSource.getFirstContactFoundWithName(nameNative);
                return r;
            }
        }
        return null;
    }

    /**
     * Getter to fetch contact id matching a number and a name
     * 
     * @param nameNative remote address number ( telephone, sips...)
     * @param selectNative second query value
     * @param selectWork true to search the custom source in split mode
     * @return contact id, 0 if none
     */
    public int countByKey(String nameNative, String selectNative, boolean selectWork) {
        // selectWork chooses the source only in split mode; CUSTOM and NATIVE ignore it.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getContactIdFromNumber(nameNative, selectNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getContactIdFromNumberName(nameNative, selectNative);
        } else if (mode == SourceMode.SPLIT) {
            if (selectWork == true) {
                return this.customSource.getContactIdFromNumber(nameNative, selectNative);
            } else {
                return this.nativeSource.getContactIdFromNumberName(nameNative, selectNative);
            }
        }
        return 0;
    }

    /**
     * Getter to fetch the photo id of a contact
     * 
     * @param sel contact id
     * @param selectWork true to search the custom source in split mode
     * @return photo id of contact
     */
    public int getCountByType(int sel, boolean selectWork) {
        // As in countByKey, selectWork matters only in split mode.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getPhotoIdFromContactId(sel);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getPhotoIdFromContactId(sel);
        } else if (mode == SourceMode.SPLIT) {
            if (selectWork == true) {
                return this.customSource.getPhotoIdFromContactId(sel);
            } else {
                return this.nativeSource.getPhotoIdFromContactId(sel);
            }
        }
        return 0;
    }

    /**
     * Host getter to retrieve contact avatar from a photo entry.
     * 
     * @param value id of photo entry
     * @param selectWork true to search the custom source in split mode
     * @return bitmap contact avatar
     */
    public Bitmap getPhoto(long value, boolean selectWork) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getAvatarFromPhotoId(value);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getAvatarFromPhotoId(value);
        } else if (mode == SourceMode.SPLIT) {
            if (selectWork == true) {
                return this.customSource.getAvatarFromPhotoId(value);
            } else {
                return this.nativeSource.getAvatarFromPhotoId(value);
            }
        }
        return null;
    }

    /**
     * Helper getter to access contact avatar thumbnail from a contact id.
     * 
     * @return contact avatar
     * @param sel contact id
     * @param selectWork true to search the custom source in split mode
     */
    public Bitmap getThumbnail(int sel, boolean selectWork) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getAvatarThumbnailFromContactId(sel);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.loadContactAvatarThumb(sel);
        } else if (mode == SourceMode.SPLIT) {
            if (selectWork == true) {
                return this.customSource.getAvatarThumbnailFromContactId(sel);
            } else {
                return this.nativeSource.loadContactAvatarThumb(sel);
            }
        }
        return null;
    }

    /**
     * Getter to retrieve the contact root entries from the database.
     *
     * @param selectNative flag passed to the source query
     * @param selectWork true to search the custom source in split mode
     * @return list of contact entries.
     */
    public ArrayList getAllContacts(boolean selectNative, boolean selectWork) {
        // selectNative is passed unchanged to whichever source is chosen. selectWork only chooses
        // that source in split mode.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomContactRootEntryList(selectNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativeContactRootEntryList(selectNative);
        } else if (mode == SourceMode.SPLIT) {
            if (selectWork) {
                return this.customSource.getCustomContactRootEntryList(selectNative);
            } else {
                return this.nativeSource.getNativeContactRootEntryList(selectNative);
            }
        }
        return null;
    }

    /**
     * Getter to retrieve the favorite contact root entries from the database.
     * 
     * @param selectWork true to search the custom source in split mode
     * @return list of contact entries
     */
    public ArrayList getContactList(boolean selectWork) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomFavoriteContactRootEntryList();
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativeFavoriteContactRootEntryList();
        } else if (mode == SourceMode.SPLIT) {
            if (selectWork) {
                return this.customSource.getCustomFavoriteContactRootEntryList();
            } else {
                return this.nativeSource.getNativeFavoriteContactRootEntryList();
            }
        }
        return null;
    }

    /**
     * Getter to search for contacts with a search text; split mode only searches the custom source.
     * 
     * @param selectNative search text
     * @return list of contact entries.
     */
    public ArrayList getContactsByName(String selectNative) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomContactListWithSearch(selectNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativeContactListWithSearch(selectNative);
        } else if (mode == SourceMode.SPLIT) {
            // Split mode does not merge here, so native matches are left out.
            return this.customSource.getCustomContactListWithSearch(selectNative);
        }
        return null;
    }

    /**
     * Getter to search for contacts with a search text; split mode merges both sources by display
     * name.
     * 
     * @param selectNative search text
     * @return list of contact entries.
     */
    public ArrayList getContactsByGroup(String selectNative) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomContactListWithSearch(selectNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativeContactListWithSearch(selectNative);
        } else if (mode == SourceMode.SPLIT) {
            // This is a two-way merge by displayName. The result is sorted only if each source
            // returns its list already in ascending order. On equal names the custom entry goes
            // first, because native wins only on a strictly smaller name. Example: native [Ann,
            // Cy] and custom [Bob, Cy] give Ann, Bob, Cy (custom), Cy (native). A contact present
            // in both sources is kept twice.
            ArrayList customList = this.customSource.getCustomContactListWithSearch(selectNative);
            ArrayList nativeList = this.nativeSource.getNativeContactListWithSearch(selectNative);
            ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
            boolean loop = true;

            while (loop) {
                // Each pass removes at least one entry or ends the loop, so it always terminates.
                // Once one list is empty, the rest of the other is appended in its own order.
                if (customList.size() == 0 && nativeList.size() == 0) {
                    loop = false;
                } else if (customList.size() == 0 && nativeList.size() != 0) {
                    result.addAll(nativeList);
                    // Clearing makes the next pass see both lists empty and stop.
                    nativeList.clear();
                } else if (nativeList.size() == 0 && customList.size() != 0) {
                    result.addAll(customList);
                    customList.clear();
                } else {
                    // compareTo is case-sensitive, so "Zed" sorts before "ann". A null displayName
                    // at the head of either list throws NullPointerException.
                    if (((ContactEntry) nativeList.get(0)).displayName
                            .compareTo(((ContactEntry) customList.get(0)).displayName) < 0) {
                        result.add((ContactEntry) nativeList.get(0));
                        nativeList.remove(0);
                    } else {
                        result.add((ContactEntry) customList.get(0));
                        customList.remove(0);
                    }
                }
            }
            // The merged list is a new ArrayList, and both source lists are left empty.
            return result;
        }
        return null;
    }

    /**
     * Getter to get the callable favorite contact entries; split mode merges both sources by display
     * name.
     * 
     * @return list of contact entries.
     */
    public ArrayList getAllNumbers() {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomCallableFavoriteContactEntryList();
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativeCallableFavoriteContactEntryList();
        } else if (mode == SourceMode.SPLIT) {
            // Same merge as getContactsByGroup over the callable favorite lists, with the same
            // order and the custom entry first on equal names.
            ArrayList customList = this.customSource.getCustomCallableFavoriteContactEntryList();
            ArrayList nativeList = this.nativeSource.getNativeCallableFavoriteContactEntryList();
            ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
            boolean loop = true;
            while (loop) {
                if (customList.size() == 0 && nativeList.size() == 0) {
                    loop = false;
                } else if (customList.size() == 0 && nativeList.size() != 0) {
                    result.addAll(nativeList);
                    nativeList.clear();
                } else if (nativeList.size() == 0 && customList.size() != 0) {
                    result.addAll(customList);
                    customList.clear();
                } else {
                    if (((ContactEntry) nativeList.get(0)).displayName
                            .compareTo(((ContactEntry) customList.get(0)).displayName) < 0) {
                        result.add((ContactEntry) nativeList.get(0));
                        nativeList.remove(0);
                    } else {
                        result.add((ContactEntry) customList.get(0));
                        customList.remove(0);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Getter to search for callable contact entries; split mode merges both sources by display name.
     * 
     * @param selectNative search text
     * @return list of contact entries.
     */
    public ArrayList getContactsByTag(String selectNative) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomCallableContactListWithSearch(selectNative);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativeCallableContactListWithSearch(selectNative);
        } else if (mode == SourceMode.SPLIT) {
            // Same merge again over the callable search results, with the same ordering and tie
            // rule.
            ArrayList customList = this.customSource.getCustomCallableContactListWithSearch(selectNative);
            ArrayList nativeList = this.nativeSource.getNativeCallableContactListWithSearch(selectNative);
            ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
            boolean loop = true;

            while (loop) {
                if (customList.size() == 0 && nativeList.size() == 0) {
                    loop = false;
                } else if (customList.size() == 0 && nativeList.size() != 0) {
                    result.addAll(nativeList);
                    nativeList.clear();
                } else if (nativeList.size() == 0 && customList.size() != 0) {
                    result.addAll(customList);
                    customList.clear();
                } else {
                    if (((ContactEntry) nativeList.get(0)).displayName
                            .compareTo(((ContactEntry) customList.get(0)).displayName) < 0) {
                        result.add((ContactEntry) nativeList.get(0));
                        nativeList.remove(0);
                    } else {
                        result.add((ContactEntry) customList.get(0));
                        customList.remove(0);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Getter to access the contact from the database that matches a remote sip uri
     *
     * @param uri remote uri
     * @return contact object or null if none found
     */
    public ContactEntry getContactByUri(oblafen.Uri uri) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getContactFromRemoteSipUri(uri);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getContactFromRemoteSipUri(uri);
        } else if (mode == SourceMode.SPLIT) {
            // Custom source first, native only when the custom lookup returns null.
            ContactEntry r = this.customSource.getContactFromRemoteSipUri(uri);
            if (r != null) {
                return r;
            } else {
                r = this.nativeSource.getContactFromRemoteSipUri(uri);
                return r;
            }
        }
        return null;
    }

    /**
     * List of phone details of a contact
     * 
     * @param status id of the contact
     * @param value true to search the custom source in split mode
     * @return list of contact detail
     */
    public ArrayList getEntriesByType(int status, boolean value) {
        // value chooses the custom source only in split mode. status is the contact id passed to
        // either source.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getCustomPhoneContactFromContactId(status);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getNativePhoneContactFromContactId(status);
        } else if (mode == SourceMode.SPLIT) {
            if (value) {
                return this.customSource.getCustomPhoneContactFromContactId(status);
            } else {
                return this.nativeSource.getNativePhoneContactFromContactId(status);
            }
        }
        return null;
    }

    /**
     * Fetch the contact card of a contact from its database id
     * 
     * @param status database id
     * @param value true to search the custom source in split mode
     * @return the contact card
     */
    public ContactCard getDetailsById(int status, boolean value) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getContactCardEntry(status);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.getContactCardEntry(status);
        } else if (mode == SourceMode.SPLIT) {
            if (value) {
                return this.customSource.getContactCardEntry(status);
            } else {
                return this.nativeSource.getContactCardEntry(status);
            }
        }
        return null;
    }

    /**
     * Mark a contact as favorite or not in the contact database.
     * 
     * @param selectWork favorite status to set to contact favorite field
     * @param value contact id to mark favorite
     * @param value2 true to use the custom source in split mode
     * @return true if some contacts matched the id
     */
    public boolean hasEntry(boolean selectWork, int value, boolean value2) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.updateContactFavoriteStatus(selectWork, value);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.updateContactFavoriteStatus(selectWork, value);
        } else if (mode == SourceMode.SPLIT) {
            if (value2) {
                return this.customSource.updateContactFavoriteStatus(selectWork, value);
            } else {
                return this.nativeSource.updateContactFavoriteStatus(selectWork, value);
            }
        }
        return false;
    }

    /**
     * Set a number in a contact payload as the default number to be shown
     * 
     * @param value database id
     * @param selectWork number to set as default
     * @param value2 true to use the custom source in split mode
     * @return true if updated successfull
     */
    public boolean matchEntry(int value, String selectWork, boolean value2) {
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.updateDefaultNumberStatus(value, selectWork);
        } else if (mode == SourceMode.NATIVE) {
            return this.nativeSource.updateDefaultNumberStatus(value, selectWork);
        } else if (mode == SourceMode.SPLIT) {
            if (value2) {
                return this.customSource.updateDefaultNumberStatus(value, selectWork);
            } else {
                return this.nativeSource.updateDefaultNumberStatus(value, selectWork);
            }
        }
        return false;
    }

    /**
     * Get the next contact id of the custom contact database.
     * 
     * @param value0 true to use the custom source in split mode
     * @return id to be used for insert, 0 if not available
     */
    public int deleteStale(boolean value0) {
        // Native mode has no next id and returns 0, as does split mode when value0 is false.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.getNextContactId();
        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            if (value0) {
                return this.customSource.getNextContactId();
            }

        }
        return 0;
    }

    /**
     * Insert a contact in the custom database.
     * 
     * @param cce the Contact information to write in custom database
     * @param cceFields the detail fields to write in custom database
     * @param value0 true to use the custom source in split mode
     * @return true if worked, false otherwise
     */
    public boolean updateEntry(ContactDetail cce, ArrayList cceFields, boolean value0) {
        // Inserts go only to the custom database. Native mode, and split mode with value0 false,
        // return false without writing.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.insertContact(cce, cceFields);
        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            if (value0) {
                return this.customSource.insertContact(cce, cceFields);
            }
        }
        return false;
    }

    /**
     * Update a contact in the custom database.
     * 
     * @param cce a ContactDetail object
     * @param cceFields list of fields for the contact to write in custom db
     * @param value0 true to use the custom source in split mode
     * @return a run status
     */
    public boolean removeEntry(ContactDetail cce, ArrayList cceFields, boolean value0) {
        // Updates likewise touch only the custom database and return false in the other cases.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.updateContact(cce, cceFields);
        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            if (value0) {
                return this.customSource.updateContact(cce, cceFields);
            }
        }
        return false;
    }

    /**
     * Getter to the system contact entries cursor, only available in split mode
     * 
     * @return a Cursor object
     */
    public Cursor getCursor() {
        // A cursor is returned only in split mode. This class keeps no reference to it, so closing
        // it falls to the caller.
        if (mode == SourceMode.CUSTOM) {

        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            return this.nativeSource.getAllNativeContactCursor();
        }
        return null;
    }

    /**
     * Populate lists of contact import entries from a cursor, only in split mode
     * 
     * @param value0 first list to populate
     * @param target second list to populate
     * @param copyFields cursor to read each entry from
     */
    public void mergeCursor(ArrayList value0, ArrayList target, Cursor copyFields) {
        if (mode == SourceMode.CUSTOM) {

        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            // Outside split mode both lists are left untouched.
            this.nativeSource.populateContactImportEntryListFromCursor(value0, target, copyFields);
        }
    }

    /**
     * Copy contact import entries into the custom database, only in split mode.
     * 
     * @param value2 list of contact import entries
     * @return true if successfull, false otherwise
     */
    public boolean isListed(ArrayList value2) {
        if (mode == SourceMode.CUSTOM) {

        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            // Entries are copied into the custom database; the other modes return false without
            // copying.
            return this.customSource.copyContactImportEntries(value2);
        }
        return false;
    }

    /**
     * Delete a contact from the custom database.
     * 
     * @param value contact id
     * @return true if deletion succeeded, false otherwise
     */
    public boolean clearById(int value) {
        // Native mode deletes nothing and returns false. Split mode always deletes from the custom
        // database and takes no source flag.
        if (mode == SourceMode.CUSTOM) {
            return this.customSource.deleteContact(value);
        } else if (mode == SourceMode.NATIVE) {

        } else if (mode == SourceMode.SPLIT) {
            return this.customSource.deleteContact(value);
        }
        return false;
    }

}
