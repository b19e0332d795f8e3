/*
 * Receives history events: a new entry, an updated entry, or an updated group chat entry.
 */
package oblafen.history;

public interface HistoryListener {

    public boolean onNewHistoryEntry(HistoryEntry entry);

    public void onGroupChatEntryUpdated(GroupChatEntry entry);

    public void onHistoryEntryUpdated(HistoryEntry entry);

}
