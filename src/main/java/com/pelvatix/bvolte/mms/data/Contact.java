package com.pelvatix.bvolte.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.shared.util.log.core.Logger;

import java.util.HashMap;

/**
 * A contact as the messaging side shows it: a phone number or e-mail address and the name the
 * address book gives it, kept in a cache by address.
 */
public class Contact {
    private static final HashMap<String, Contact> cache = new HashMap<String, Contact>();
    private static Context context;

    private final String number;
    private final boolean email;
    private volatile String name;
    private volatile long contactId;
    private volatile boolean loaded;

    private Contact(String number) {
        this.number = number;
        // An '@' after the first character marks an e-mail address; "@x" is treated as a number.
        this.email = number != null && number.indexOf('@') > 0;
    }

    /**
     * Starts the cache afresh for the given context.
     */
    public static void init(Context ctx) {
        synchronized (cache) {
            // The application context is kept, so the static field doesn't hold on to an activity.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            cache.clear();
        }
    }

    public static Contact get(String number, boolean canBlock) {
        return get(number, canBlock, false);
    }

    /**
     * Returns the contact of the address; with canBlock its address book entry is looked up now
     * (once), with reload looked up again.
     */
    public static Contact get(String number, boolean canBlock, boolean reload) {
        // Null becomes "", so every null number shares one cached contact, and that contact is
        // never looked up.
        String key = number == null ? "" : number;
        Contact contact;
        synchronized (cache) {
            contact = cache.get(key);
            if (contact == null) {
                contact = new Contact(key);
                cache.put(key, contact);
            }
        }
        // The lookup runs outside the cache lock, so a slow provider query doesn't hold up other
        // gets.
        if (canBlock && (reload || !contact.loaded)) {
            contact.load();
        }
        return contact;
    }

    private void load() {
        Context ctx = context;
        // Marked loaded before the query, so an empty or failed lookup isn't repeated unless
        // reload is asked for.
        loaded = true;
        if (ctx == null || number.length() == 0) {
            return;
        }
        // E-mail addresses and numbers use different lookup URIs; both projections put the id at 0
        // and the name at 1, as read below.
        Uri uri = email
                ? Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(number))
                : Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = email
                ? new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME}
                : new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(uri, projection, null, null, null);
            // Only the first match is taken; with none, name and id keep their earlier values.
            if (c != null && c.moveToFirst()) {
                contactId = c.getLong(0);
                name = c.getString(1);
            }
        } catch (Exception e) {
            Logger.error(Contact.class, "load: " + number, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getNumber() {
        return number;
    }

    public boolean isEmail() {
        return email;
    }

    /**
     * The address book name, or the address itself where it has none.
     */
    public String getName() {
        String n = name;
        // An empty name also falls back to the address.
        return n == null || n.length() == 0 ? number : n;
    }

    /**
     * The address book id of the contact, 0 for an unknown address.
     */
    public long getContactId() {
        return contactId;
    }

    @Override
    public String toString() {
        return "{number = " + number + ", name = " + name + ", contactId = " + contactId + "}";
    }
}
