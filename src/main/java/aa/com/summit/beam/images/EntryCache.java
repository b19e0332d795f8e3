package aa.com.summit.beam.images;

import java.util.HashMap;

import oblafen.contacts.model.ContactEntry;

/**
 * Holds whatever map is handed to setEntries; it does not copy, bound or evict it.
 */
public class EntryCache {

    private static EntryCache instance = null;

    private HashMap entries = new HashMap();

    /**
     * Protected constructor
     */
    protected EntryCache() {
        // do nothing
    }

    /**
     * Gets the singleton instance of the entry cache
     *
     * @return The instance
     */
    public static EntryCache getInstance() {
        // check to see if it is instantiated yet
        if (instance == null) {
            // instantiate it
            instance = new EntryCache();
        }
        // everything is cool, return the object
        return instance;
    }

    /**
     * Keeps the caller's map by reference. Changes the caller makes later show here, and
     * clearEntries empties the caller's map. A null argument makes the other methods throw.
     */
    public void setEntries(HashMap entries) {
        this.entries = entries;
    }

    public boolean hasEntries() {
        return (entries.size() > 0);
    }

    public ContactEntry getEntry(String id) {
        return (ContactEntry) entries.get(id);
    }

    public void clearEntries() {
        entries.clear();
    }

}
