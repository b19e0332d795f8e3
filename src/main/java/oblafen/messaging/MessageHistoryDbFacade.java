/*
 * Pages the conversation list through a ConversationManager that reports to the given
 * MessageHistoryQueryResultsListener, and deletes conversations through Conversation.
 * loadConversations picks the first page. A filter other than ALL, or a non-empty search, requests
 * up to maxPageSize rows with filtered set; otherwise defaultPageSize rows are requested
 * unfiltered. loadMoreConversations continues in loadMoreSize chunks from a value the caller
 * supplies.
 */
package oblafen.messaging;

import aa.com.summit.beam.listeners.MessageHistoryQueryResultsListener;
import oblafen.model.ConversationFilter;

import android.content.Context;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.ui.ConversationManager;

public class MessageHistoryDbFacade {
    private Context context;
    private ConversationManager conversationManager;
    /**
     * These page sizes are public, mutable and static, so changing one affects every instance.
     */
    public static int defaultPageSize = 20;
    public static int maxPageSize = 10000;
    public static int loadMoreSize = 50;

    /**
     * If building ConversationManager throws, the exception is printed and conversationManager
     * stays null. Each load method then does nothing; deleteConversation does not use the manager.
     */
    public MessageHistoryDbFacade(Context context, MessageHistoryQueryResultsListener host) {
        try {
            Log.logMessage("MessageHistoryDBFacade",": create facade: context=", context);
            this.context = context;
            conversationManager = new ConversationManager(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadConversations(ConversationFilter currentFilter, String currentSearch) {
        Log.logMessage("MessageHistoryDBFacade", ": loadChunkOfMessageHistory: currentFilter=", currentFilter, " currentSearch=", currentSearch);
        if (conversationManager != null) {
            // Example: filter ALL with an empty search takes the else branch and asks for 20 rows.
            // Filter null with search "a" asks for up to 10000 rows with filtered set.
            if ((currentFilter != null && currentFilter != ConversationFilter.ALL) ||
                    (currentSearch != null && currentSearch.length() > 0)) {
                loadConversationsPage(0, maxPageSize, true);
            } else {
                loadConversationsPage(0, defaultPageSize, false);              // No filter, all by default.
            }
        }
    }

    /**
     * filtered only chooses which request code, 1002 or 1001, goes to getConversations; offset and
     * limit pass through unchanged.
     */
    public void loadConversationsPage(int offset, int limit, boolean filtered){
        Log.logMessage("MessageHistoryDBFacade",": loadChunkOfMessageHistory: offset=", offset, " limit=", limit);
        if (conversationManager != null){
            if (filtered) {
                conversationManager.getConversations(1002, offset, limit);
            } else {
                conversationManager.getConversations(1001, offset, limit);
            }
        }
    }

    /**
     * The value logged as the last timestamp is passed to getConversations in place of an offset,
     * with loadMoreSize rows requested.
     */
    public void loadMoreConversations(long lastTupple){
        Log.logMessage("MessageHistoryDBFacade", ": loadMore: lastTimeStamp=", lastTupple);
        if (conversationManager != null) {
            conversationManager.getConversations(1004, lastTupple, loadMoreSize);
        }
    }


    /**
     * Calls the static Conversation.startDelete with this facade's context, so it still runs when
     * conversationManager is null.
     */
    public void deleteConversation(long threadId) {
        Log.logMessage("MessageHistoryDBFacade",": deleteConversation: threadId=", threadId);
        Conversation.startDelete(context, null, 1003, false, threadId);
    }

}
