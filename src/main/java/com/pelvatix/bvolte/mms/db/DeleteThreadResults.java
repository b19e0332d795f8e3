package com.pelvatix.bvolte.mms.db;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The result of deleting a thread.
 */
public class DeleteThreadResults {
    // The ID of the associated thread.
    public final long threadId;
    // The type of the thread.
    public final ThreadType type;
    // The messages deleted in this thread.
    public final Collection deletedMsgs;
    // The recipients.
    public final String recipients;

    /**
     * Constructor.
     * @param threadId The ID of the corresponding thread.
     * @param type The thread type.
     * @param deletedMsgs The set of the message deleted.
     * @param recipients The recipients.
     */
    public DeleteThreadResults(long threadId, ThreadType type, Collection deletedMsgs,
            String recipients) {
        this.threadId = threadId;
        this.type = type;
        this.deletedMsgs = deletedMsgs;
        this.recipients = recipients;
    }

    /**
     * Adds all elements from a set, so long as their thread IDs are not already in the target.
     * @param toAdd The DeleteThreadResults to add.
     * @param target The set to add to.
     */
    public static void addAll(Collection toAdd, Collection target) {
        // A null on either side makes this a no-op.
        if (toAdd != null && target != null) {
            // New entries are gathered first and added afterwards, so target is not changed while
            // it is being iterated.
            ArrayList list = new ArrayList();
            for (DeleteThreadResults addMe : (Iterable<DeleteThreadResults>)toAdd) {
                long threadId = addMe.threadId;
                boolean add = true;
                // Linear scan per entry, so merging n into m results costs about n*m comparisons.
                for (DeleteThreadResults checkMe : (Iterable<DeleteThreadResults>)target) {
                    if (checkMe.threadId == threadId) {
                        add = false;
                        break;
                    }
                }
                // Duplicate thread IDs within toAdd itself are all kept, since only target is
                // checked.
                if (add) {
                    list.add(addMe);
                }
            }
            target.addAll(list);
        }
    }

    @Override
    public String toString() {
        return "threadId = " + type.name() + ":" + threadId + ", recipients = " +
                recipients + ", deletedMsgs = " + deletedMsgs;
    }
}
