package com.pelvatix.bvolte.mms.db;

import java.util.Collection;
import java.util.Set;

/**
 * Container class used to know what messages are deleted
 * and what threads were affected.
 */
public class DeleteMessageResults {
    public final Collection deletedMsgs;
    public final Set affectedThreads;

    /**
     * Both collections are held as given, not copied.
     */
    public DeleteMessageResults(Collection deletedMsgs, Set affectedThreads) {
        this.deletedMsgs = deletedMsgs;
        this.affectedThreads = affectedThreads;
    }

    @Override
    public String toString() {
        return "deletedMsgs = " + deletedMsgs + ", affectedThreads = " + affectedThreads;
    }
}
